/*
 * Declares four dispatcher properties that implementations supply, so callers pick threads through
 * one passed-in object.
 */
package com.belrono.coroutinesx

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Interface that exposes coroutine dispatchers.
 *
 */
interface CoroutineDispatchers {
    val main: CoroutineDispatcher
    val mainImmediate: CoroutineDispatcher
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
}

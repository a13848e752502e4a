/*
 * Runs a block through the main dispatcher, running it inline when no dispatch is needed.
 */
package com.belrono.coroutinesx

import kotlin.coroutines.EmptyCoroutineContext

/**
 * Run block always in UI thread
 *
 */
fun CoroutineDispatchers.onUiThread(block: () -> Unit) {
    if (main.isDispatchNeeded(EmptyCoroutineContext)) {
        // In this branch the function returns before block runs, because block is queued to run
        // later.
        main.dispatch(EmptyCoroutineContext) {
            block()
        }
    } else {
        block()
    }
}

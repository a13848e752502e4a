package com.belrono.coroutinesx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select

/**
 * Runs all [tasks] concurrently, returns the result of the first one to complete
 * and cancels the others.
 */
suspend fun <T> raceBetween(
    vararg tasks: suspend CoroutineScope.() -> T
): T = coroutineScope {
    val jobs = tasks.map { task -> async(block = task) }

    val result = select<T> {
        jobs.forEach { job ->
            job.onAwait { it }
        }
    }

    // coroutineScope waits for all children, so the losing tasks are cancelled here or the call
    // would not return.
    jobs.forEach { it.cancel() }
    result
}

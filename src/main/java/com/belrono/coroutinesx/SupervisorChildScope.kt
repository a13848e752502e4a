package com.belrono.coroutinesx

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * Creates a scope backed by a [SupervisorJob] that is a child of this scope's job.
 */
fun CoroutineScope.supervisorChildScope(context: CoroutineContext = EmptyCoroutineContext): CoroutineScope {
    // Cancelling this scope also cancels the new one, but a failing child leaves its siblings
    // running.
    val supervisorJob = SupervisorJob(parent = this.coroutineContext[Job])
    // The supervisor is added last, so it replaces any Job in context.
    return CoroutineScope(context + supervisorJob)
}

package com.belrono.coroutinesx

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformWhile

/**
 * Suspends until a T arrives; throws NoSuchElementException if the flow completes first.
 */
suspend inline fun <reified T> Flow<*>.firstIsInstance(): T = filterIsInstance<T>().first()

/**
 * Allows a [Flow] to be transformed sequentially, emitting values downstream until
 * [condition] returns false for the current value. Importantly, unlike [Flow.takeWhile], doesn't
 * require the current value to be emitted again in order to evaluate [condition].
 */
fun <T> Flow<T>.takeWhileActive(condition: Flow<Boolean>): Flow<T> =
    combine(this, condition) { value, keepGoing ->
        value to keepGoing
    }.transformWhile { (value, keepGoing) ->
        if (keepGoing) {
            emit(value)
        }
        // Nothing passes until condition has emitted once; the first false ends the flow and drops
        // that value.
        keepGoing
    }

/** Keep collecting the receiving flow until the [Deferred] completes. */
fun <T> Flow<T>.takeUntilCompleted(deferred: Deferred<*>): Flow<T> {
    val condition = flow {
        // The initial true lets values through before completion; if deferred fails, await
        // rethrows and collection fails.
        emit(true)
        deferred.await()
        emit(false)
    }
    return takeWhileActive(condition)
}

//Invokes the given [action] with only the first emitted value
fun <T> Flow<T>.onFirst(action: suspend (T) -> Unit) : Flow<T> = flow {
    var isFirst = true
    emitAll(this@onFirst.onEach {
        if (isFirst) {
            isFirst = false
            action(it)
        }
    })
}

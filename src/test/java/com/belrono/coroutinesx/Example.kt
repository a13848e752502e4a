/*
 * Runs each helper once with real delays and prints its result as a usage sample.
 * ExampleDispatchers shows how a caller supplies a main dispatcher of its own, next to the
 * standard IO and Default pools.
 */
package com.belrono.coroutinesx

import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** The caller's own dispatchers, as a user of the library hands them in. */
class ExampleDispatchers(override val main: CoroutineDispatcher) : CoroutineDispatchers {
    /**
     * The dispatcher passed as main also serves as mainImmediate.
     */
    override val mainImmediate = main
    override val io = Dispatchers.IO
    override val default = Dispatchers.Default
}

fun main() = runBlocking {
    println("raceBetween: " + raceBetween({ delay(50); "slow" }, { delay(10); "fast" }))
    println("firstIsInstance: " + flowOf(1, "two", 3.0).firstIsInstance<String>())
    val ticks = flow { repeat(5) { emit(it); delay(100) } }
    // Ticks fall at 0, 100, 200 and 300 ms, and the condition turns false at 250 ms, so values up
    // to 2 can pass and 3 onwards cannot.
    println("takeWhileActive: " + ticks.takeWhileActive(flow { emit(true); delay(250); emit(false) }).toList())
    // The deferred completes at 150 ms, after ticks 0 and 1, so this prints [0, 1].
    println("takeUntilCompleted: " + ticks.takeUntilCompleted(async { delay(150) }).toList())
    println("onFirst: " + flowOf(1, 2, 3).onFirst { println("  first value: $it") }.toList())
    // The scope is made on runBlocking's scope. The handler prints the child failure while the
    // sibling goes on to return its value.
    val scope = supervisorChildScope(CoroutineExceptionHandler { _, e -> println("  child failed: ${e.message}") })
    val sibling = scope.async { delay(10); "sibling still ran" }
    scope.launch { error("boom") }
    println("supervisorChildScope: " + sibling.await())
    // Cancelling ends the child scope once the demo no longer needs it.
    scope.cancel()
    // use closes the single-thread dispatcher after the name of the block's thread has been
    // awaited.
    Executors.newSingleThreadExecutor { Thread(it, "ui") }.asCoroutineDispatcher().use { ui ->
        val thread = CompletableDeferred<String>()
        ExampleDispatchers(ui).onUiThread { thread.complete(Thread.currentThread().name) }
        println("onUiThread: ran on " + thread.await())
    }
}

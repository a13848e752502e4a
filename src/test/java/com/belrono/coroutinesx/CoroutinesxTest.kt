/*
 * Checks each coroutine helper in the package, mostly under the virtual clock of runTest, where
 * delays are skipped and currentTime reads back exact elapsed times. The shared ticks flow gives
 * the flow operators a stream with known emission times (0, 10, 20, 30 and 40 ms) to cut against a
 * condition flow or a deferred. The scope and dispatcher tests use runBlocking and real threads
 * instead.
 */
package com.belrono.coroutinesx

import java.util.concurrent.Executors
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest

class CoroutinesxTest {
    /** Emits 0 to 4, one every 10 ms of virtual time. */
    private val ticks = flow { repeat(5) { emit(it); delay(10) } }

    @Test fun raceBetween() = runTest {
        assertEquals("fast", raceBetween({ delay(1000); "slow" }, { delay(10); "fast" }))
        assertEquals(10, currentTime) // the slow task was cancelled, not awaited
    }

    @Test fun firstIsInstance() = runTest {
        assertEquals("a", flowOf(1, "a", "b").firstIsInstance<String>())
        // A flow holding no String finishes without a match, and that must surface as
        // NoSuchElementException.
        assertFailsWith<NoSuchElementException> { flowOf(1, 2).firstIsInstance<String>() }
    }

    /**
     * The condition is true from 5 ms and false from 25 ms. Tick 0 waits until 5 ms, ticks 1 and 2
     * pass at 10 and 20 ms, and tick 3 at 30 ms is cut. The later true does not bring values back.
     */
    @Test fun takeWhileActive() = runTest {
        val condition = flow { delay(5); emit(true); delay(20); emit(false); emit(true) }
        val passed = ticks.takeWhileActive(condition).map { it to currentTime }.toList()
        assertEquals(listOf(0 to 5L, 1 to 10L, 2 to 20L), passed)
    }

    /**
     * Here done completes at 15 ms, between tick 1 at 10 ms and tick 2 at 20 ms, so only 0 and 1
     * get through.
     */
    @Test fun takeUntilCompleted() = runTest {
        val done = CompletableDeferred<Unit>()
        launch { delay(15); done.complete(Unit) }
        assertEquals(listOf(0, 1), ticks.takeUntilCompleted(done).toList())
        val failed = CompletableDeferred<Unit>()
        // An exceptional completion is not a plain stop: the collector receives the deferred's
        // exception.
        launch { delay(15); failed.completeExceptionally(IllegalStateException("boom")) }
        assertFailsWith<IllegalStateException> { ticks.takeUntilCompleted(failed).toList() }
    }

    @Test fun onFirst() = runTest {
        val seen = mutableListOf<Int>()
        val flow = flowOf(1, 2, 3).onFirst { seen += it }
        assertEquals(listOf(1, 2, 3), flow.toList())
        assertEquals(listOf(1), seen)
        // The flow is cold, so collecting it again triggers the first-value action once more.
        flow.toList() // each collection runs the action once
        assertEquals(listOf(1, 1), seen)
    }

    /**
     * The handler receives the failing child's exception, and the sibling must stay active under
     * the supervisor.
     */
    @Test fun supervisorChildScope() = runBlocking {
        val parent = CoroutineScope(Job())
        val scope = parent.supervisorChildScope(CoroutineExceptionHandler { _, _ -> })
        val sibling = scope.launch { awaitCancellation() }
        // The join makes the sibling check run only after the failing child has finished.
        scope.launch { error("boom") }.join()
        assertTrue(sibling.isActive)
        // Cancelling the outer Job must reach the child scope and its children.
        parent.cancel()
        assertTrue(sibling.isCancelled)
    }

    @Test fun onUiThread() {
        var ran = false
        // With Unconfined, the block has already run when onUiThread returns, so ran can be
        // checked at once.
        ExampleDispatchers(Dispatchers.Unconfined).onUiThread { ran = true }
        assertTrue(ran)
        // use closes the dispatcher and its executor thread after the check.
        Executors.newSingleThreadExecutor { Thread(it, "ui") }.asCoroutineDispatcher().use { ui ->
            val thread = CompletableDeferred<String>()
            ExampleDispatchers(ui).onUiThread { thread.complete(Thread.currentThread().name) }
            assertEquals("ui", runBlocking { thread.await() })
        }
    }
}

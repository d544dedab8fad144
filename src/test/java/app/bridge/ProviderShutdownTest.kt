/*
 * Drives a provider's shutdown through TypedHolder(14, provider).onFailure(null) and checks what
 * it leaves behind. An initialised runtime must be shut down and its future adopted, an
 * initialising one refused, and an absent or uninitialised one answered with the shared completed
 * future. Off the main thread, the bound objects must still be released.
 */
package app.bridge

import android.os.Handler
import android.os.Looper
import core.RegistryEntry
import futures.ImmediateResult
import imaging.CameraRuntime
import imaging.RuntimeState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import provider.ProviderState
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ProviderShutdownTest {
    private fun provider(state: RuntimeState?): ProviderState {
        val provider = ProviderState()
        // Fills each collection the shutdown must empty, so the assertions can see that each one
        // was cleared.
        provider.bound.add("use case")
        provider.primaryCache["camera"] = "info"
        provider.secondaryCache["camera"] = "config"
        provider.initializeFuture = ImmediateResult.NULL_RESULT
        if (state != null) {
            val runtime = CameraRuntime(Executors.newSingleThreadExecutor(), Handler(Looper.getMainLooper()))
            runtime.state = state
            provider.update(runtime, RuntimeEnvironment.getApplication())
        }
        return provider
    }

    @Test
    fun shutsAnInitialisedRuntimeDown() {
        val provider = provider(RuntimeState.INITIALIZED)
        val runtime = provider.runtime
        val other = RegistryEntry("other")
        // Two entries owned by the provider placed around a foreign one show that only the
        // provider's entries are removed and the rest keep their order.
        runtime.registry.entries.addAll(listOf(RegistryEntry(provider), other, RegistryEntry(provider)))

        TypedHolder(14, provider).onFailure(null)

        assertEquals(listOf(other), runtime.registry.entries)
        assertEquals(RuntimeState.SHUTDOWN, runtime.state)
        assertTrue(runtime.executor.isShutdown)
        assertTrue(provider.bound.isEmpty() && provider.primaryCache.isEmpty() && provider.secondaryCache.isEmpty())
        assertNull(provider.initializeFuture)
        assertNull(provider.runtime)
        assertNull(provider.context)
        assertSame(runtime.shutdownFuture, provider.shutdownFuture)
        // The shutdown future completes only once the main looper runs the posted completion, so
        // it is still pending here.
        assertFalse(provider.shutdownFuture.isDone)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(provider.shutdownFuture.isDone)
    }

    @Test
    fun runtimeStateDecidesTheShutdownFuture() {
        // A runtime that is still initialising cannot be shut down, so the shutdown is expected to
        // fail with IllegalStateException.
        assertThrows(IllegalStateException::class.java) {
            TypedHolder(14, provider(RuntimeState.INITIALIZING)).onFailure(null)
        }
        for (provider in listOf(provider(RuntimeState.UNINITIALIZED), provider(null))) {
            TypedHolder(14, provider).onFailure(null)
            assertSame(ImmediateResult.NULL_RESULT, provider.shutdownFuture)
        }
    }

    @Test
    fun offTheMainThreadTheReleaseIsPosted() {
        val provider = provider(null)
        // Running the shutdown on a worker thread sends the main-thread release through the main
        // looper.
        val worker = Thread { TypedHolder(14, provider).onFailure(null) }
        worker.start()
        val deadline = System.currentTimeMillis() + 10_000
        // The worker may wait on the posted release, so the main looper is idled repeatedly until
        // the worker ends or ten seconds pass.
        while (worker.isAlive && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            worker.join(10)
        }
        assertFalse(worker.isAlive)
        assertTrue(provider.bound.isEmpty())
        assertSame(ImmediateResult.NULL_RESULT, provider.shutdownFuture)
    }
}

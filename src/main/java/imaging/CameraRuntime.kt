/*
 * Bundles what a camera runtime's shutdown works on: an executor, a handler, a registry of
 * entries, a lock, the lifecycle state and the shutdown future. shutdownExecutor only calls
 * shutdown, so tasks already submitted still run, and nothing waits for them to finish.
 */
package imaging

import android.os.Handler
import concurrent.PendingResult
import core.RegistryEntry
import futures.ImmediateResult
import java.util.concurrent.ExecutorService

class CameraRuntime(
    @JvmField val executor: ExecutorService,
    @JvmField val handler: Handler,
) {
    class Registry {
        @JvmField val entries: MutableList<RegistryEntry> = ArrayList()
    }

    @JvmField val registry = Registry()

    @JvmField val lock = Any()

    @JvmField var state = RuntimeState.UNINITIALIZED

    // Starts completed, so that a runtime shut down before it was initialised answers later calls.
    @JvmField var shutdownFuture: PendingResult = ImmediateResult.NULL_RESULT

    companion object {
        @JvmStatic
        fun shutdownExecutor(executor: ExecutorService) {
            executor.shutdown()
        }
    }
}

package util

import concurrent.PendingResult
import imaging.CameraRuntime

class TaggedResolver(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) {
    /** Arranges for result to be completed. */
    fun resolve(result: PendingResult) {
        // Other kinds never complete result here, so anyone waiting on it relies on another
        // completer.
        when (kind) {
            // Posted, so the shutdown completes after the work already queued on the handler.
            15 -> (target as CameraRuntime).handler.post { result.complete(null) }
        }
    }
}

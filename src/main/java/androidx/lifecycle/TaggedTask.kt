package androidx.lifecycle

import provider.ProviderState

class TaggedTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : Runnable {
    override fun run() {
        // Any kind other than 16 makes run do nothing.
        when (kind) {
            // Releasing what the provider bound is the part of shutdown that needs the main thread.
            16 -> (target as ProviderState).bound.clear()
        }
    }
}

package runnables

import java.util.concurrent.CountDownLatch

class TaggedRunnable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {
    override fun run() {
        // Any other kind does nothing, so a thread waiting on the latch would not be released.
        when (kind) {
            // Counts down after the run, so the waiting thread resumes only once it has finished.
            6 -> {
                (first as Runnable).run()
                (second as CountDownLatch).countDown()
            }
        }
    }
}

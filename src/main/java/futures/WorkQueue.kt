package futures

/** A queue that runs the messages of the handlers registered on it. */
interface WorkQueue {
    /**
     * May run task later on another thread, so callers can't assume it has run on return.
     */
    fun execute(task: Runnable)
}

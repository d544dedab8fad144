package coroutines

/** The caller's continuation. */
interface ResumeHandle

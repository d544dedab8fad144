package channel

/** The channel's result, handed in by the caller. */
interface ResultSink {
    fun success(result: Any?)

    /**
     * Reports a failure: code identifies it, while message and details may be null.
     */
    fun error(
        code: String,
        message: String?,
        details: Any?,
    )
}

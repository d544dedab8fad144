package helpers

object Results {
    /** A resumed step gets its failure as the result; rethrowing it ends the step. */
    fun check(result: Any?) {
        // Any other result, null included, returns normally.
        if (result is Throwable) {
            throw result
        }
    }
}

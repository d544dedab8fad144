/*
 * Receives the outcome of asynchronous work: a result or a failure.
 */
package futures

interface ResultCallback {
    fun onResult(result: Any?)

    fun onFailure(error: Throwable?)
}

/*
 * Writes debug logs under a prefixed tag, formatting the message with String.format.
 */
package helpers

import android.util.Log

object Logging {
    fun debug(
        tag: String,
        format: String,
        vararg args: Any?,
    ) {
        Log.d("TransportRuntime.$tag", String.format(format, *args))
    }
}

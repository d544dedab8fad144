/*
 * The outcome of an upload: status code, redirect target and requested delay.
 */
package core

import java.net.URL

data class HttpResponse(
    @JvmField val code: Int,
    @JvmField val redirect: URL?,
    @JvmField val nextRequestMillis: Long,
)

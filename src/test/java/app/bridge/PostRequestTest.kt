/*
 * Runs postRequest against a local HTTP server and checks both the request it sends and the
 * HttpResponse it makes of each answer. The server stores the gunzipped body and four headers in
 * fields, then answers by path with a gzip JSON body carrying a delay, a redirect, or 503. A
 * closed port and a missing encoder show the codes returned when no answer can be read.
 */
package app.bridge

import com.sun.net.httpserver.HttpServer
import core.HttpResponse
import functions.TwoArgFunction
import json.JsonEncoder
import json.JsonEncoderConfig
import json.JsonObjectWriter
import model.BatchRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.TaggedTuple
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class PostRequestTest {
    /**
     * Port 0 lets the system pick a free port, which post reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var received = ""
    private val headers = HashMap<String, String?>()

    /**
     * The extra null field shows ignoreNullValues dropping it from the expected body, while the
     * null inside the list is still written.
     */
    private val batchEncoder = TwoArgFunction { batch, writer ->
        (writer as JsonObjectWriter).add("requests", (batch as BatchRequest).requests).add("missing", null)
    }

    init {
        server.createContext("/") { exchange ->
            received = GZIPInputStream(exchange.requestBody).reader().readText()
            for (name in listOf("X-Goog-Api-Key", "Content-Encoding", "Content-Type", "Accept-Encoding")) {
                headers[name] = exchange.requestHeaders.getFirst(name)
            }
            when (exchange.requestURI.path) {
                "/ok" -> {
                    exchange.responseHeaders.add("Content-Encoding", "gzip")
                    exchange.sendResponseHeaders(200, 0)
                    GZIPOutputStream(exchange.responseBody).use {
                        // The delay is a quoted string among unknown fields, so parsing must skip
                        // the other values and still read 42 from a numeric string.
                        it.write("""{"other":[1,{"a":2}],"nextRequestWaitMillis":"42"}""".toByteArray())
                    }
                }
                "/moved" -> {
                    exchange.responseHeaders.add("Location", "http://127.0.0.1/elsewhere")
                    exchange.sendResponseHeaders(302, -1)
                }
                else -> exchange.sendResponseHeaders(503, -1)
            }
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() {
        server.stop(0)
    }

    private fun post(
        path: String,
        objectEncoders: Map<Class<*>, TwoArgFunction> = mapOf(BatchRequest::class.java to batchEncoder),
        port: Int = server.address.port,
    ): HttpResponse {
        val config = JsonEncoderConfig(objectEncoders, emptyMap(), null, true)
        val holder = TypedHolder(0, CctBackend(JsonEncoder(config), 5000))
        val batch = BatchRequest(listOf("event", 7, true, null))
        // The tuple's first three values are the URL, the batch and the key the server sees in its
        // API key header.
        return holder.postRequest(TaggedTuple(URL("http://127.0.0.1:$port$path"), batch, "key-1", 0))
    }

    @Test
    fun uploadsTheBatchAndReadsTheAnswer() {
        assertEquals(HttpResponse(200, null, 42L), post("/ok"))
        assertEquals("""{"requests":["event",7,true,null]}""", received)
        assertEquals("key-1", headers["X-Goog-Api-Key"])
        assertEquals("gzip", headers["Content-Encoding"])
        assertEquals("application/json", headers["Content-Type"])
        assertEquals("gzip", headers["Accept-Encoding"])

        assertEquals(HttpResponse(302, URL("http://127.0.0.1/elsewhere"), 0L), post("/moved"))
        assertEquals(HttpResponse(503, null, 0L), post("/unavailable"))
    }

    @Test
    fun failuresBeforeTheAnswerGiveStatusCodes() {
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection fails.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertEquals(500, post("/ok", port = closedPort).code)
        // With no object encoder and no fallback, the BatchRequest cannot be encoded; postRequest
        // is expected to answer 400 instead of throwing.
        assertEquals(400, post("/ok", objectEncoders = emptyMap()).code)
    }
}

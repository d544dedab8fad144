package futures

interface ResultCallback {
    fun onResult(o: Any?)

    fun shutdown(error: Throwable?)
}

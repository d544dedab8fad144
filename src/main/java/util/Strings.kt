package util

object Strings {
    fun concat(
        value: Int,
        prefix: String,
    ): String = prefix + value
}

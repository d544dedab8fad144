/*
 * A function of two untyped arguments, usable as a Kotlin lambda.
 */
package functions

fun interface TwoArgFunction {
    fun invoke(
        first: Any?,
        second: Any?,
    ): Any?
}

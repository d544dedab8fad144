/*
 * A task with one run method, usable as a Kotlin lambda.
 */
package tasks

fun interface PendingTask {
    fun run()
}

/*
 * Wraps the caller's transform with a completion and a label; invoking it runs the transform and
 * throws NullPointerException when none was given.
 */
package storage

import coroutines.ResumeHandle
import functions.TwoArgFunction

class UpdateTransform(
    @JvmField val transform: TwoArgFunction?,
    @JvmField val completion: ResumeHandle?,
    @JvmField var label: Int,
) : TwoArgFunction {
    override fun invoke(
        first: Any?,
        second: Any?,
    ): Any? = transform!!.invoke(first, second)
}

package state

import app.bridge.TypedHolder
import coroutines.ContinuationBase

class CreateContinuation(
    @JvmField val holder: TypedHolder,
    completion: ContinuationBase,
) : ContinuationBase(completion) {
    @JvmField var label: Int = 0

    @JvmField var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        // Stored before resuming so that continueSuspend sees the resumed value; the tests show a
        // Throwable here is rethrown.
        this.result = result
        // The sign bit tells continueSuspend to go on with this continuation at its label.
        label = label or Int.MIN_VALUE
        return holder.continueSuspend(this)
    }
}

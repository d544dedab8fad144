/*
 * A resumable step holding its completion handle; subclasses implement invokeSuspend.
 */
package coroutines

abstract class ContinuationBase(@JvmField val completion: ResumeHandle?) : ResumeHandle {
    abstract fun invokeSuspend(result: Any?): Any?
}

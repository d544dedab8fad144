package store

import coroutines.ResumeHandle
import flow.ValueFlow
import functions.TwoArgFunction

interface ValueStore {
    fun getDelegate(): ValueFlow

    fun runSuspend(
        p: TwoArgFunction?,
        r: ResumeHandle?,
    ): Any?
}

/*
 * A store whose data is read as a flow and changed by an update transform.
 */
package store

import coroutines.ResumeHandle
import flow.ValueFlow
import functions.TwoArgFunction

interface ValueStore {
    fun getData(): ValueFlow

    fun updateData(
        transform: TwoArgFunction?,
        completion: ResumeHandle?,
    ): Any?
}

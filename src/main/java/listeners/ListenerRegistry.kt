/*
 * Keeps the state listeners in a mutable list, in insertion order.
 */
package listeners

import state.StateListener

class ListenerRegistry {
    @JvmField val listeners = ArrayList<StateListener>()
}

/*
 * Creates an AtomicRef holding the given starting value.
 */
package helpers

import atomics.AtomicRef

object Atomics {
    fun newRef(value: Any?): AtomicRef = AtomicRef(value)
}

/*
 * A listener flagged as retained; the tests expect removeListener to keep retained ones.
 */
package state

class StateListener(@JvmField val retained: Boolean)

/*
 * An object that carries only an integer kind.
 */
package tagged

class TaggedObject(@JvmField val kind: Int)

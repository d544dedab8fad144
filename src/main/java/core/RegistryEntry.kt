/*
 * A registry record holding its owner; the shutdown test removes entries by owner.
 */
package core

class RegistryEntry(@JvmField val owner: Any?)

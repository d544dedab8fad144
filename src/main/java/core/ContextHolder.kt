/*
 * Wraps one value, which the tests fill with the application context.
 */
package core

class ContextHolder(@JvmField val value: Any?)

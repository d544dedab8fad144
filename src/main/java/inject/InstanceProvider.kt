/*
 * Supplies an instance on demand through get, typed as Any.
 */
package inject

interface InstanceProvider {
    fun get(): Any?
}

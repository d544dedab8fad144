/*
 * Holds one volatile reference; compareAndSet swaps it through a shared field updater and succeeds
 * only while value is still the expected object.
 */
package atomics

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class AtomicRef(
    @Volatile @JvmField var value: Any?,
) {
    fun compareAndSet(
        expect: Any?,
        update: Any?,
    ): Boolean = VALUE.compareAndSet(this, expect, update)

    companion object {
        @JvmField
        val VALUE: AtomicReferenceFieldUpdater<AtomicRef, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(AtomicRef::class.java, Any::class.java, "value")
    }
}

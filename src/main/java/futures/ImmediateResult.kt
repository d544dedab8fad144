/*
 * One shared future, already completed with null, for answers needing no wait.
 */
package futures

import concurrent.PendingResult

object ImmediateResult {
    @JvmField
    val NULL_RESULT = PendingResult().apply { complete(null) }
}

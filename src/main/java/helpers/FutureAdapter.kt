/*
 * Makes a new future and hands it to the resolver to complete.
 */
package helpers

import concurrent.PendingResult
import util.TaggedResolver

object FutureAdapter {
    fun create(resolver: TaggedResolver): PendingResult = PendingResult().also { resolver.resolve(it) }
}

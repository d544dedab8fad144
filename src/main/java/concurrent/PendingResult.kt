/*
 * A future of any value that callers complete themselves and may subclass.
 */
package concurrent

import java.util.concurrent.CompletableFuture

open class PendingResult : CompletableFuture<Any?>()

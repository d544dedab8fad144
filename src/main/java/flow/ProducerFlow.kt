/*
 * A ValueFlow that holds the Producer it was built from.
 */
package flow

import encoding.Producer

class ProducerFlow(@JvmField val producer: Producer) : ValueFlow

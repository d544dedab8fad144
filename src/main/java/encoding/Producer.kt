/*
 * A marker type for what a ProducerFlow is built around.
 */
package encoding

interface Producer

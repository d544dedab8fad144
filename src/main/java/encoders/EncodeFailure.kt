/*
 * Unchecked failure thrown when a value has no JSON encoder.
 */
package encoders

class EncodeFailure(message: String) : RuntimeException(message)

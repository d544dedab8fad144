/*
 * Encoder settings: object and value encoders keyed by exact class, a fallback for other objects,
 * and whether null fields are skipped.
 */
package json

import functions.TwoArgFunction

class JsonEncoderConfig(
    @JvmField val objectEncoders: Map<Class<*>, TwoArgFunction>,
    @JvmField val valueEncoders: Map<Class<*>, TwoArgFunction>,
    @JvmField val fallbackEncoder: TwoArgFunction?,
    @JvmField val ignoreNullValues: Boolean,
)

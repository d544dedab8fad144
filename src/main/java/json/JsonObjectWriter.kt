package json

import android.util.JsonWriter
import encoders.EncodeFailure
import functions.TwoArgFunction
import java.io.Writer

/**
 * Writes values as JSON onto writer. An object encoder is invoked as invoke(value, this) and adds
 * the object's fields with add; a value encoder returns what stands in the value's place.
 */
class JsonObjectWriter(
    @JvmField val writer: Writer,
    private val objectEncoders: Map<Class<*>, TwoArgFunction>,
    private val valueEncoders: Map<Class<*>, TwoArgFunction>,
    private val fallbackEncoder: TwoArgFunction?,
    private val ignoreNullValues: Boolean,
) {
    private val json = JsonWriter(writer)

    fun write(value: Any?): JsonObjectWriter {
        // The order matters: Map is tested before Collection, and String and Number before the
        // encoder lookup, so those types never reach an encoder.
        when (value) {
            null -> json.nullValue()
            is String -> json.value(value)
            is Boolean -> json.value(value)
            is Number -> json.value(value)
            is Map<*, *> -> {
                json.beginObject()
                for ((name, item) in value) {
                    // Keys go through toString, so a null key is written as "null".
                    add(name.toString(), item)
                }
                json.endObject()
            }
            is Collection<*> -> writeArray(value)
            is Array<*> -> writeArray(value.asList())
            else -> {
                // The lookup is by exact class, so a subclass of a registered class finds no
                // encoder here.
                val valueEncoder = valueEncoders[value.javaClass]
                if (valueEncoder != null) {
                    // The substitute is written again in full, so it may be any type that write
                    // supports.
                    return write(valueEncoder.invoke(value, this))
                }
                // Value encoders take precedence; fallbackEncoder serves any class that has no
                // object encoder.
                val objectEncoder = objectEncoders[value.javaClass] ?: fallbackEncoder
                    ?: throw EncodeFailure("Couldn't find encoder for type " + value.javaClass.canonicalName)
                // Object encoders only add fields; the braces around them are written here.
                json.beginObject()
                objectEncoder.invoke(value, this)
                json.endObject()
            }
        }
        return this
    }

    fun add(
        name: String,
        value: Any?,
    ): JsonObjectWriter {
        // Only named values are dropped; nulls in arrays go through write, as in
        // ["event",7,true,null].
        if (value == null && ignoreNullValues) {
            return this
        }
        json.name(name)
        return write(value)
    }

    /** Flushes without closing, so that writer stays open for its owner. */
    fun finish() {
        json.flush()
    }

    private fun writeArray(items: Collection<*>) {
        json.beginArray()
        for (item in items) {
            write(item)
        }
        json.endArray()
    }
}

package model

import android.util.JsonReader
import java.io.Reader

class BatchResponse(@JvmField val nextRequestMillis: Long) {
    companion object {
        /** Reads the answer's JSON object; a missing nextRequestWaitMillis means no delay. */
        @JvmStatic
        fun parse(reader: Reader): BatchResponse {
            val json = JsonReader(reader)
            // Stays 0 when the field is absent; if the field repeats, its last value wins.
            var nextRequestMillis = 0L
            json.beginObject()
            while (json.hasNext()) {
                if (json.nextName() == "nextRequestWaitMillis") {
                    // nextLong reads a number or a numeric string alike.
                    nextRequestMillis = json.nextLong()
                } else {
                    // Any other field, nested arrays and objects included, is skipped whole.
                    json.skipValue()
                }
            }
            json.endObject()
            return BatchResponse(nextRequestMillis)
        }
    }
}

package json

/** Holds the encoder settings; postRequest reads them as a JsonEncoderConfig. */
class JsonEncoder(@JvmField val config: Any?)

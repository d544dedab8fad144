package app.bridge

import json.JsonEncoder

/** What postRequest needs of the transport backend: its JSON encoder and read timeout. */
class CctBackend(
    @JvmField val encoder: JsonEncoder,
    @JvmField val readTimeout: Int,
)

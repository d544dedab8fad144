package model

/** The batch to upload; its JSON comes from the caller's encoder settings. */
class BatchRequest(@JvmField val requests: List<Any?>)

package app.bridge

/** A message that goes to Dart as a map of non-null values. */
interface BridgeSerializable {
    /**
     * Values must be non-null. MapSerializable allows null values.
     */
    fun toBridge(): Map<String, Any>
}

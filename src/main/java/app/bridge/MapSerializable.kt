package app.bridge

/** A message that goes to Dart as a map. */
interface MapSerializable {
    /**
     * Values may be null, unlike BridgeSerializable.toBridge.
     */
    fun toMap(): Map<String, Any?>
}

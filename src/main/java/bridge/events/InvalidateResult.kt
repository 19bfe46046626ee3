/*
 * Serializes a single shouldInvalidate flag as a one-entry map.
 */
package bridge.events

class InvalidateResult(
    val shouldInvalidate: Boolean,
): Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "shouldInvalidate" to shouldInvalidate,
        )
    }
}

/*
 * Serializes a single success flag as a one-entry map.
 */
package bridge.events

class SuccessResult(val success: Boolean) : Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "success" to success,
        )
    }
}

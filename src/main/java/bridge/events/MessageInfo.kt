/*
 * Maps a message and a length. The length is stored as given, not computed from the text.
 */
package bridge.events

class MessageInfo(
    val message: String,
    val length: Int,
    ) : Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "message" to message,
            "length" to length,
        )
    }
}

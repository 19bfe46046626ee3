/*
 * Serializes a status flag and a credit amount into a two-entry map.
 */
package bridge.events

class StatusCreditReply(
   val status: Boolean,
   val credit: Int,
   ): Payload {

    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "status" to status,
            "credit" to credit,
        )
    }
}

/*
 * Maps a status flag and a credit amount unchanged under the keys status and credit.
 */
package bridge.events

class StatusCreditResult(
val status: Boolean,
val credit: Int,
) : Payload {

    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "status" to status,
            "credit" to credit,
        )
    }
}

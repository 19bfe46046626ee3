/*
 * Wraps a new credit value as a one-entry map under newCredit.
 */
package bridge.events

class CreditNotice(
    val newCredit: Int
) : Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "newCredit" to newCredit,
        )
    }
}

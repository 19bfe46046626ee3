/*
 * Reports a credit amount as a map with the single key credit.
 */
package bridge.events

class CreditResult(val credit: Int): Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "credit" to credit,
        )
    }
}

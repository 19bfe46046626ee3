/*
 * Carries an updated credit value, serialized under the key newCredit.
 */
package bridge.events

class CreditUpdate(val newCredit: Int) : Payload {
    override fun toMap(): Map<String, Any?> {

        return mapOf(
            "newCredit" to newCredit,
        )
    }
}

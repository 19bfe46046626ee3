/*
 * Maps a recharge's TransactionType through toString and passes its three integers unchanged.
 * Nothing checks that finalValue equals initialValue plus value.
 */
package bridge.events

class RechargeResult(
    val rechargeType: TransactionType,
    val initialValue: Int,
    val value: Int,
    val finalValue: Int,
    ) : Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "rechargeType" to rechargeType.toString(),
            "initialValue" to initialValue,
            "value" to value,
            "finalValue" to finalValue,
        )
    }
}

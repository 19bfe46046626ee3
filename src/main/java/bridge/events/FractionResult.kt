/*
 * Packs a numerator and a denominator into a map without reducing or checking them.
 */
package bridge.events

class FractionResult (
    val numerator: Int,
    val denominator: Int,
) : Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "numerator" to numerator,
            "denominator" to denominator,
        )
    }
}

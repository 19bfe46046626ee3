/*
 * Describes a discount outcome as a six-entry map. The sale type is sent by its enum constant
 * name, and the five integers are passed through unchanged.
 */
package bridge.events

class DiscountResult (
    val discountType: SaleType,
    val initialCredit: Int,
    val priceAfterDiscount: Int,
    val finalCredit: Int,
    val discountData1: Int,
    val discountData2: Int,
) : Payload {
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "discountType" to discountType.name,
            "initialCredit" to initialCredit,
            "priceAfterDiscount" to priceAfterDiscount,
            "finalCredit" to finalCredit,
            "discountData1" to discountData1,
            "discountData2" to discountData2,
        )
    }
}

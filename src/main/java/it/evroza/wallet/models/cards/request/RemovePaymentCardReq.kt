/*
 * Gson body identifying which payment card to remove, and for which customer and user.
 */
package it.evroza.wallet.models.cards.request

import com.google.gson.annotations.SerializedName as JsonName

data class RemovePaymentCardReq(
    @JsonName("paymentCardId")
    val paymentCardId: Long,
    @JsonName("customerName")
    val customerName: String,
    @JsonName("username")
    val username: String
)

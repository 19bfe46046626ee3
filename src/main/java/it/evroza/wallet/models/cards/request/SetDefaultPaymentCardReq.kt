/*
 * Gson body marking the given payment card as the default for the named customer and user.
 */
package it.evroza.wallet.models.cards.request

import com.google.gson.annotations.SerializedName as JsonName

data class SetDefaultPaymentCardReq(
    @JsonName("username")
    val username: String,
    @JsonName("customerName")
    val customerName: String,
    @JsonName("paymentCardId")
    val paymentCardId: Long
)

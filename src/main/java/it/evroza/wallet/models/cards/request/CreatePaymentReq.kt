/*
 * Gson request body for a payment that recharges the e-purse ePurseIdToRecharge; the payment
 * channel goes under the JSON key "type".
 */
package it.evroza.wallet.models.cards.request

import com.google.gson.annotations.SerializedName as JsonName

data class CreatePaymentReq(
    @JsonName("customerName")
    val customerName: String,
    @JsonName("username")
    val username: String,
    @JsonName("currency")
    val currency: String,
    @JsonName("amount")
    val amount: Long,
    @JsonName("type")
    val paymentChannel: String,
    @JsonName("epurseIdToRecharge")
    val ePurseIdToRecharge: Long
)

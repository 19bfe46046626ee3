/*
 * Gson request body paying a transaction with a card referenced by numeric id, not nested payment
 * data.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

/**
 * Both ids are Long and serialize as JSON numbers.
 */
data class PayMITReq(
    @SerializedName("username")
    val username: String,
    @SerializedName("customerName")
    val customerName: String,
    @SerializedName("transactionId")
    val transactionId: Long,
    @SerializedName("paymentService")
    val paymentService: String,
    @SerializedName("paymentCardId")
    val paymentCardId: Long
)

/*
 * Gson request body for paying a transaction with tokenized payment data.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

/**
 * Serializes to nested JSON: paymentData, then paymentMethodData, then info and tokenizationData.
 */
data class PayGPayReq(
    @SerializedName("customerName")
    val customerName: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("transactionId")
    val transactionId: Long,
    @SerializedName("paymentMethod")
    val paymentMethod: String,
    @SerializedName("paymentData")
    val paymentData: PaymentDataReq
)

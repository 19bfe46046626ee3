package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName as c_2

/**
 * Request body for paying a transaction with a wallet payment method, nesting the full paymentData
 * payload.
 */
data class PayGPayReq(
    @c_2("customerName")
    val customerName: String,
    @c_2("username")
    val username: String,
    @c_2("transactionId")
    val transactionId: Long,
    @c_2("paymentMethod")
    val paymentMethod: String,
    @c_2("paymentData")
    val paymentData: PaymentDataReq
)

package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName as c_2

/**
 * Request body for a merchant-initiated payment, referencing a stored card by paymentCardId
 * instead of payment data.
 */
data class PayMITReq(
    @c_2("username")
    val username: String,
    @c_2("customerName")
    val customerName: String,
    @c_2("transactionId")
    val transactionId: Long,
    @c_2("paymentService")
    val paymentService: String,
    @c_2("paymentCardId")
    val paymentCardId: Long
)

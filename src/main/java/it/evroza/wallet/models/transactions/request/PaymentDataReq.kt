package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName as c_2

/**
 * Payment payload carried inside PayGPayReq, with API version fields sent as strings.
 */
data class PaymentDataReq(
    @c_2("apiVersion")
    val apiVersion: String,
    @c_2("apiVersionMinor")
    val apiVersionMinor: String,
    @c_2("email")
    val email: String,
    @c_2("paymentMethodData")
    val paymentMethodData: PaymentMethodDataReq
)

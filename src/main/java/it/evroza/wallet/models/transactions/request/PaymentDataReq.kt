/*
 * Payment data wrapping API versions, an email and the payment method.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

/**
 * Version fields are Strings and serialize as JSON strings.
 */
data class PaymentDataReq(
    @SerializedName("apiVersion")
    val apiVersion: String,
    @SerializedName("apiVersionMinor")
    val apiVersionMinor: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("paymentMethodData")
    val paymentMethodData: PaymentMethodDataReq
)

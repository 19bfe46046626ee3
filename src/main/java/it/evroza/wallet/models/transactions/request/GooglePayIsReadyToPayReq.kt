/*
 * Gson model of a Google Pay ready-to-pay check, set to API version 2.0 unless overridden, with
 * caller-supplied payment methods.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

internal data class GooglePayIsReadyToPayReq(
    @SerializedName("apiVersion") val apiVersion: Int = 2,
    @SerializedName("apiVersionMinor") val apiVersionMinor: Int = 0,
    @SerializedName("allowedPaymentMethods") val allowedPaymentMethods: List<AllowedPaymentMethod>
)

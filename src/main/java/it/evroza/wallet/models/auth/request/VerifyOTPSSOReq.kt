/*
 * Gson request body pairing a one-time password with a transaction id.
 */
package it.evroza.wallet.models.auth.request

import com.google.gson.annotations.SerializedName

data class VerifyOTPSSOReq(
    @SerializedName("otp") val otp: String,
    @SerializedName("transactionId") val transactionId: String
)

/*
 * Gson request body pairing a one-time password with a device id.
 */
package it.evroza.wallet.models.auth.request

import com.google.gson.annotations.SerializedName

data class FinalizeEnrollReq(
    @SerializedName("otp") val otp: String,
    @SerializedName("deviceId") val deviceId: String,
)

/*
 * Gson response body holding a single transactionId string.
 */
package it.evroza.wallet.models.auth.response

import com.google.gson.annotations.SerializedName

data class StartDeviceEnrollSSOResp(
    @SerializedName("transactionId") val transactionId: String
)

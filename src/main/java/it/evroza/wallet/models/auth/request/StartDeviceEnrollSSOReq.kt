/*
 * Gson request body with an app id; customerName is sent under the key "walletName".
 */
package it.evroza.wallet.models.auth.request

import com.google.gson.annotations.SerializedName

data class StartDeviceEnrollSSOReq(
    @SerializedName("appId") val appId: String,
    @SerializedName("walletName") val customerName: String,
)

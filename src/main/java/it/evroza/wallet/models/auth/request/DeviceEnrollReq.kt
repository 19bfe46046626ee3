/*
 * Gson request body carrying a JWE string, the username serialized under "sub", and a device id.
 */
package it.evroza.wallet.models.auth.request

import com.google.gson.annotations.SerializedName

data class DeviceEnrollReq(
    @SerializedName("jwe") val jwe: String,
    @SerializedName("sub") val username: String,
    @SerializedName("deviceId") val deviceId: String,
) {
}

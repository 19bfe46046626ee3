/*
 * Gson response body with a single field, the string read from key "seed".
 */
package it.evroza.wallet.models.auth.response

import com.google.gson.annotations.SerializedName

data class DeviceEnrollResp(
    @SerializedName("seed") val seed: String,
)

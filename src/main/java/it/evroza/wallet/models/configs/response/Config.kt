/*
 * One configuration entry, read by Gson from a configs response.
 */
package it.evroza.wallet.models.configs.response

import com.google.gson.annotations.SerializedName

data class Config(
    @SerializedName("configName")
    val configName: String,
    @SerializedName("value")
    val value: String
)

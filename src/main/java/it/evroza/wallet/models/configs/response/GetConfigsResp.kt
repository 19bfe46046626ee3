package it.evroza.wallet.models.configs.response

import com.google.gson.annotations.SerializedName

/**
 * Customer configurations as name/value pairs, such as PAYMENT_CONTRACT_TYPE.
 */
data class GetConfigsResp(
    @SerializedName("configs")
    val configsList: List<Config>?
)

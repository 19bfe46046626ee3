/*
 * JSON pair naming a payment gateway and the merchant id used with that gateway.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

data class GatewayParameters(
        @SerializedName("gateway")
        val gateway: String,
        @SerializedName("gatewayMerchantId")
        val gatewayMerchantId: String
)

/*
 * Tokenization settings: a type string defaulting to PAYMENT_GATEWAY, plus gateway parameters.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

data class TokenizationSpecification(
    @SerializedName("type")
    val type: String = "PAYMENT_GATEWAY",
    @SerializedName("parameters")
    val parameters: GatewayParameters
)

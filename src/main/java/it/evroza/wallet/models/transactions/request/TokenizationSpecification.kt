package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName as c_2

/**
 * Type defaults to PAYMENT_GATEWAY, so callers usually supply only parameters.
 */
data class TokenizationSpecification(
    @c_2("type")
    val type: String = "PAYMENT_GATEWAY",
    @c_2("parameters")
    val parameters: GatewayParameters
)

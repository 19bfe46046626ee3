/*
 * JSON description of one accepted payment method, with type defaulting to CARD and parameters
 * defaulting to a fresh Parameters.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

data class AllowedPaymentMethod(
        @SerializedName("type")
        val type: String = "CARD",
        @SerializedName("parameters")
        val parameters: Parameters = Parameters(),
        @SerializedName("tokenizationSpecification")
        val tokenizationSpecification: TokenizationSpecification
)

/*
 * Token and its type string, nested in PaymentMethodDataReq as tokenizationData.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

data class TokenizationDataReq(
    @SerializedName("token")
    val token: String,
    @SerializedName("type")
    val type: String
)

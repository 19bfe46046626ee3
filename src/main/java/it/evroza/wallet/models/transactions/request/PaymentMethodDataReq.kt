/*
 * Payment method entry nested in PaymentDataReq, pairing a description with info and tokenization
 * data, serialized via Gson.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

data class PaymentMethodDataReq(
    @SerializedName("description")
    val description: String,
    @SerializedName("info")
    val info: CardInfoReq,
    @SerializedName("tokenizationData")
    val tokenizationData: TokenizationDataReq
)

package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName as c_2

/**
 * Wraps card info and the tokenization data holding the payment token.
 */
data class PaymentMethodDataReq(
    @c_2("description")
    val description: String,
    @c_2("info")
    val info: CardInfoReq,
    @c_2("tokenizationData")
    val tokenizationData: TokenizationDataReq
)

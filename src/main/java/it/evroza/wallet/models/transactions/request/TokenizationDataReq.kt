package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName as c_2

/**
 * Token and its type as sent in the payment request, both as strings.
 */
data class TokenizationDataReq(
    @c_2("token")
    val token: String,
    @c_2("type")
    val type: String
)

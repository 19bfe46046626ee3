/*
 * Gson request body that closes a card enrollment, sending the transactionId, alias and result
 * string for the named customer and user.
 */
package it.evroza.wallet.models.cards.request

import com.google.gson.annotations.SerializedName as JsonName

data class EndEnrollmentReq(
    @JsonName("username")
    val username: String,
    @JsonName("customerName")
    val customerName: String,
    @JsonName("transactionId")
    val transactionId: Long,
    @JsonName("cardAlias")
    val cardAlias: String,
    @JsonName("result")
    val result: String
)

/*
 * Gson-parsed payment reply holding only the new transaction's identifier.
 */
package it.evroza.wallet.models.cards.response

import com.google.gson.annotations.SerializedName as JsonName

data class CreatePaymentResp(
    @JsonName("transactionId")
    val transactionId: Long,
)

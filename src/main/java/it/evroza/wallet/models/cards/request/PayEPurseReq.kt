/*
 * Gson request body for paying from e-purse ePurseId at a merchant, tied to the given
 * transactionId.
 */
package it.evroza.wallet.models.cards.request

import com.google.gson.annotations.SerializedName as JsonName

data class PayEPurseReq(
    @JsonName("customerName")
    val customerName: String,
    @JsonName("username")
    val username: String,
    @JsonName("ePurseId")
    val ePurseId: Long,
    @JsonName("merchantId")
    val merchantId: Long,
    @JsonName("transactionId")
    val transactionId: Long,
)

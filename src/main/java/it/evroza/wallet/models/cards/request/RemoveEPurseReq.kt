/*
 * Gson body naming the customer, user, merchant and e-purse to remove; the JSON keys equal the
 * property names.
 */
package it.evroza.wallet.models.cards.request

import com.google.gson.annotations.SerializedName as JsonName

data class RemoveEPurseReq(
    @JsonName("customerName")
    val customerName: String,
    @JsonName("username")
    val username: String,
    @JsonName("ePurseId")
    val ePurseId: Long,
    @JsonName("merchantId")
    val merchantId: Long
)

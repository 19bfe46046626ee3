/*
 * Gson request body for renaming a payment card; the new alias goes under the JSON key
 * "cardAlias".
 */
package it.evroza.wallet.models.cards.request

import com.google.gson.annotations.SerializedName as JsonName

data class EditCardAliasReq(
    @JsonName("username")
    val username:String,
    @JsonName("customerName")
    val customerName: String,
    @JsonName("cardAlias")
    val newCardAlias:String,
    @JsonName("paymentCardId")
    val paymentCardId:Long
)

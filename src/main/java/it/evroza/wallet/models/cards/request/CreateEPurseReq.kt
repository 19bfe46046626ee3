/*
 * Gson request body for creating a named e-purse for a merchant, customer and user.
 */
package it.evroza.wallet.models.cards.request

import com.google.gson.annotations.SerializedName as JsonName

import it.evroza.wallet.models.transactions.Currency

data class CreateEPurseReq(
    @JsonName("customerName")
    val customerName: String,
    @JsonName("ePurseName")
    val name: String,
    @JsonName("username")
    val username: String,
    @JsonName("merchantId")
    val merchantId: Long,
    @JsonName("currency")
    val currencyCode:String
){

    /**
     * Has no backing field, so Gson writes only currencyCode; each read converts that code anew.
     */
    val currency:Currency
    get() = Currency.fromCode(currencyCode)
}

/*
 * JSON body asking for one transaction by its id, along with the username and customer name.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

data class GetTransactionReq(
        @SerializedName("transactionId")
        val transactionId: Long,
        @SerializedName("username")
        val username: String,
        @SerializedName("customerName")
        val customerName: String
)

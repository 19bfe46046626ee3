/*
 * JSON body reporting a payment result for a transaction, username and customer name.
 * ePurseIdToRecharge defaults to null when not given.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

data class EndPaymentReq(
        @SerializedName("username")
        val username: String,
        @SerializedName("customerName")
        val customerName: String,
        @SerializedName("transactionId")
        val transactionId: Long,
        @SerializedName("result")
        val result: String,
        @SerializedName("ePurseIdToRecharge")
        val ePurseIdToRecharge: Long? = null
)

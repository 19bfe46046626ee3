/*
 * JSON body holding card details and card network text under matching keys.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

data class CardInfoReq(
        @SerializedName("cardDetails")
        val cardDetails: String,
        @SerializedName("cardNetwork")
        val cardNetwork: String
)

/*
 * Gson model of the merchantInfo block that GooglePayPaymentReq sends.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

internal data class MerchantInfo(
    @SerializedName("merchantName") val merchantName: String
)

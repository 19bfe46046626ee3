/*
 * Models a Google Pay payment request whose field names match the JSON that
 * PaymentDataRequest.fromJson reads, and converts it once, at construction, by serializing itself
 * with Gson.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.android.gms.wallet.PaymentDataRequest

/**
 * Because paymentDataRequest is built during init, copy() builds a fresh one from the new values.
 */
internal data class GooglePayPaymentReq(
    @SerializedName("apiVersion") val apiVersion: Int = 2,
    @SerializedName("apiVersionMinor") val apiVersionMinor: Int = 0,
    @SerializedName("emailRequired") val emailRequired: Boolean = true,
    @SerializedName("allowedPaymentMethods") val allowedPaymentMethods: List<AllowedPaymentMethod>,
    @SerializedName("merchantInfo") val merchantInfo: MerchantInfo,
    @SerializedName("transactionInfo") val transactionInfo: TransactionInfo
) {
    // Built from this object's own JSON form
    val paymentDataRequest: PaymentDataRequest =
        PaymentDataRequest.fromJson(Gson().toJson(this))
}

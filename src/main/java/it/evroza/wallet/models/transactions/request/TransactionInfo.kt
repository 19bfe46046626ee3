/*
 * Gson-serialized transaction price details, with the amount kept as a String.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName

/**
 * Only totalPrice and currencyCode must be passed; status defaults to FINAL and country to IT.
 */
data class TransactionInfo(
    @SerializedName("totalPriceStatus")
    val totalPriceStatus: String = "FINAL",
    @SerializedName("totalPrice")
    val totalPrice: String,
    @SerializedName("currencyCode")
    val currencyCode: String,
    @SerializedName("countryCode")
    val countryCode: String = "IT"
)

package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName as c_2

/**
 * Price is a string; status defaults to FINAL and country to IT unless overridden.
 */
data class TransactionInfo(
    @c_2("totalPriceStatus")
    val totalPriceStatus: String = "FINAL",
    @c_2("totalPrice")
    val totalPrice: String,
    @c_2("currencyCode")
    val currencyCode: String,
    @c_2("countryCode")
    val countryCode: String = "IT"
)

/*
 * Describes the JSON body of a transaction search for Gson: pagination, a date range, customer
 * name and username, plus optional filters that stay null unless given.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName
import it.evroza.wallet.models.transactions.pagination.PaginationIn

/**
 * Kotlin names differ from some JSON keys: minAmount and maxAmount are sent as amountFrom and
 * amountTo, and paymentChannelList as transactionChannelList.
 */
internal data class GetTransactionsReq(
    @SerializedName("paginationIn") val paginationIn: PaginationIn,
    @SerializedName("dateFrom") val dateFrom: String,
    @SerializedName("dateTo") val dateTo: String,
    @SerializedName("customerName") val customerName: String,
    @SerializedName("username") val username: String,
    @SerializedName("amountFrom") val minAmount: Long? = null,
    @SerializedName("amountTo") val maxAmount: Long? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("paymentMethodList") val paymentMethodList: List<String>? = null,
    @SerializedName("paymentCardIdList") val paymentCardIdList: List<Long>? = null,
    @SerializedName("ePurseIdList") val ePurseIdList: List<Long>? = null,
    @SerializedName("transactionStatusList") val transactionStatusList: List<String>? = null,
    @SerializedName("transactionChannelList") val paymentChannelList: List<String>? = null
)

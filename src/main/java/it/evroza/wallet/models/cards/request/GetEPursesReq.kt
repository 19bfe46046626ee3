/*
 * Gson request body for one page of a customer's e-purses; the nullable filter fields default to
 * null.
 */
package it.evroza.wallet.models.cards.request

import com.google.gson.annotations.SerializedName as JsonName

import it.evroza.wallet.models.transactions.pagination.PaginationIn

/**
 * minAmount and maxAmount go out as amountFrom and amountTo in the JSON.
 */
data class GetEPursesReq(
    @JsonName("paginationIn")
    val paginationIn: PaginationIn,
    @JsonName("customerName")
    val customerName: String,
    @JsonName("username")
    val username: String,
    @JsonName("ePurseId")
    val ePurseId: Long? = null,
    @JsonName("merchantId")
    val merchantId: Long? = null,
    @JsonName("amountFrom")
    val minAmount: Long? = null,
    @JsonName("amountTo")
    val maxAmount: Long? = null
)

/*
 * Gson response for a transaction list: one page of transactions plus the pagination data returned
 * with it.
 */
package it.evroza.wallet.models.transactions.response

import com.google.gson.annotations.SerializedName
import it.evroza.wallet.models.transactions.NexiTransaction
import it.evroza.wallet.models.transactions.pagination.PaginationOut

internal data class GetTransactionsResp(
    @SerializedName("transactionList")
    val transactionList : List<NexiTransaction>,
    @SerializedName("paginationOut")
    val paginationOut : PaginationOut,
)

/*
 * Gson response holding the single pending transaction returned by the service.
 */
package it.evroza.wallet.models.transactions.response

import com.google.gson.annotations.SerializedName
import it.evroza.wallet.models.transactions.NexiTransaction

internal data class GetPendingTransactionResp(
    @SerializedName("transaction")
    val transaction : NexiTransaction
)

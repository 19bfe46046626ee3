/*
 * Response for ending a payment, whose raw result string is mapped to OperationResult when read.
 */
package it.evroza.wallet.models.transactions.response

import com.google.gson.annotations.SerializedName
import it.evroza.wallet.models.transactions.OperationResult

internal data class EndPaymentResp(
    @SerializedName("operationResult")
    val operationResultStr : String
) {

    /**
     * Recomputed from operationResultStr on each read.
     */
    val operationResult get() = OperationResult.fromResult(operationResultStr)
}

/*
 * Passes the response's cards to onSuccess with isDefault cards first (stable descending Boolean
 * sort), or an empty list when none arrive.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.PaymentCard
import it.evroza.wallet.models.cards.response.GetPaymentCardsResp

internal class GetPaymentCardsSuccess(
    private val onSuccess: (List<PaymentCard>) -> Unit,
) : (GetPaymentCardsResp?) -> Unit {
    override fun invoke(resp: GetPaymentCardsResp?) {
        onSuccess(resp?.cardList?.sortedByDescending { it.isDefault } ?: emptyList())
    }
}

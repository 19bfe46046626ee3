/*
 * Card-list handler that accepts a List of PaymentCard and does nothing.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.PaymentCard

internal object GetPaymentCardsOnSuccess : (List<PaymentCard>) -> Unit {
    override fun invoke(cards: List<PaymentCard>) {
        // Empty Implementation
    }
}

/*
 * Error handler that takes any NexiError and takes no action on it.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError

internal object GetPaymentCardsOnError : (NexiError) -> Unit {
    override fun invoke(error: NexiError) {
        // Empty Implementation
    }
}

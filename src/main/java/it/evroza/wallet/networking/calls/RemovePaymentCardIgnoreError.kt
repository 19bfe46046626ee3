package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError

/**
 * No-op function that can be used as default for the onError method.
 */
internal object RemovePaymentCardIgnoreError: (NexiError) -> Unit {
   /**
    * Drops the error, so a caller may ignore failures.
    */
   override fun invoke(error: NexiError) {}
}

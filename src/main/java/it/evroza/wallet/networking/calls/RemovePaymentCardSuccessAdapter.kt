package it.evroza.wallet.networking.calls

import okhttp3.ResponseBody as E_2

/**
 * Adapter for the onSuccess parameter of this callback.
 * Used to hide the [E_2] from the parameter to the onSuccess lambda.
 */
internal class RemovePaymentCardSuccessAdapter(
   private val onSuccess: () -> Unit): (E_2) -> Unit {
   /**
    * The response body is discarded; only completion is signalled.
    */
   override fun invoke(body: E_2) {
      onSuccess()
   }
}

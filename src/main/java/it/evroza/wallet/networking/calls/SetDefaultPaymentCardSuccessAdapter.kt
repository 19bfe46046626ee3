package it.evroza.wallet.networking.calls

import okhttp3.ResponseBody

/**
 * Adapter for the onSuccess parameter of this callback.
 * Used to hide the [ResponseBody] from the parameter to the onSuccess lambda.
 */
internal class SetDefaultPaymentCardSuccessAdapter(
   private val onSuccess: () -> Unit): (ResponseBody) -> Unit {
   /**
    * The response body is discarded; only completion is signalled to the caller.
    */
   override fun invoke(body: ResponseBody) {
      onSuccess()
   }
}

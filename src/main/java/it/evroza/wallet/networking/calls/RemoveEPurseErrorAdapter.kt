package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.log.ErrorLauncher

/**
 * Adapter for the remove e-purse service error callback.
 * Any service error is reported as [NexiError.NOT_DELETED].
 * @property onError the internal error callback
 */
internal class RemoveEPurseErrorAdapter(
   private val onError: (NexiError) -> Unit): (HttpStatusCode, ServiceError) -> Unit {
   /**
    * The status code and service error are ignored; every service error becomes the same deletion
    * error.
    */
   override fun invoke(code: HttpStatusCode, e: ServiceError) {
      ErrorLauncher.runNexiError(NexiError.NOT_DELETED, onError)
   }

}

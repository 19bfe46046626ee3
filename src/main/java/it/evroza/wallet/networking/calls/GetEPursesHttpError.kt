/*
 * Turns any HTTP error from the e-purse fetch into NexiError.RETRIEVE_ERROR, sent through
 * ErrorLauncher to onError; the status code and ServiceError body are ignored.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.log.ErrorLauncher

internal class GetEPursesHttpError(
    private val onError: (NexiError) -> Unit,
) : (HttpStatusCode, ServiceError) -> Unit {

    override fun invoke(code: HttpStatusCode, error: ServiceError) {
        ErrorLauncher.runNexiError(NexiError.RETRIEVE_ERROR, onError)
    }

}

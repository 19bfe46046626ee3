/*
 * Turns any HTTP error from the e-purse modify call into NexiError.NOT_CHANGED, sent through
 * ErrorLauncher to onError; the code and body are ignored.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.log.ErrorLauncher

internal class ModifyEPurseHttpError(
    private val onError: (NexiError) -> Unit,
) : (HttpStatusCode, ServiceError) -> Unit {

    override fun invoke(code: HttpStatusCode, error: ServiceError) {
        ErrorLauncher.runNexiError(NexiError.NOT_CHANGED, onError)
    }

}

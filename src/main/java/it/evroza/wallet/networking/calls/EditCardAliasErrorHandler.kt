package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.log.ErrorLauncher

/**
 * Model Object that wraps the logic to be executed on response of an [EditCardAlias] call.
 *
 * @property onError Callback to be executed on the API failure.
 */
internal class EditCardAliasErrorHandler(
    private val onError: (error: NexiError) -> Unit
) :
    (HttpStatusCode, ServiceError) -> Unit {

    /**
     * Every HTTP error maps to NOT_CHANGED, whatever the status code or service error.
     */
    override fun invoke(httpStatusCode: HttpStatusCode, serviceError: ServiceError) {
        ErrorLauncher.runNexiError(
            nexiError = NexiError.NOT_CHANGED,
            onError = onError
        )
    }
}

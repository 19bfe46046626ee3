package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.response.CreateEPurseResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.utils.log.ErrorLauncher

/**
 * Model Object that wraps the logic to be executed on response of an [CreateEPurse] call.
 *
 * @property apiManager The [ApiManager] that triggered the [CreateEPurse] and its response.
 * @property onSuccess Callback to be triggered on API success.
 * @property onError Callback to be triggered on API failance.
 */
internal class CreateEPurseResponseHandler(

    private val apiManager: ApiManager,

    private val onSuccess: CreateEPurseSuccess,

    private val onError: (error: NexiError) -> Unit,

    ) : (CreateEPurseResp?) -> Unit {

    /**
     * A missing body or missing ePurse counts as a retrieve error, not a success.
     */
    override fun invoke(response: CreateEPurseResp?) {
        // The elvis also fires if onSuccess itself returns null; since it returns Unit, that never
        // happens.
        response?.ePurse?.let { ePurse ->
            onSuccess.invoke(ePurse)
        } ?: ErrorLauncher.runNexiError(
            nexiError = NexiError.RETRIEVE_ERROR,
            onError = onError
        )
    }
}

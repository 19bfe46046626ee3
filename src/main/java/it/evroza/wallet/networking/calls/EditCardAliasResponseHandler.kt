package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.response.EditCardAliasResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.utils.log.ErrorLauncher

/**
 * Model Object that wraps the logic to be executed on response of an [EditCardAlias] call.
 *
 * @property apiManager [ApiManager] that triggered the [EditCardAlias] and its response.
 * @property onSuccess Callback to be triggered on API success.
 * @property onError Callback to be triggered on API failance.
 */
internal class EditCardAliasResponseHandler(
    private val apiManager: ApiManager,
    private val onSuccess: EditCardAliasSuccess,
    private val onError: EditCardAliasFailure,
) : (EditCardAliasResp?) -> Unit {

    /**
     * A null body or a body without paymentCard is reported as RETRIEVE_ERROR, not as a success.
     */
    override fun invoke(response: EditCardAliasResp?) {
        response?.paymentCard?.let { card ->
            onSuccess.invoke(card)
        } ?: ErrorLauncher.runNexiError(
            nexiError = NexiError.RETRIEVE_ERROR,
            onError = onError
        )
    }
}

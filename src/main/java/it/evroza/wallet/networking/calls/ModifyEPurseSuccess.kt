/*
 * Checks that a modify response carries an EPurse. If it does, the purse goes to onSuccess; if
 * not, NexiError.RETRIEVE_ERROR goes through ErrorLauncher to onError.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.response.ModifyEPurseResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.utils.log.ErrorLauncher

internal class ModifyEPurseSuccess(
    private val apiManager: ApiManager,
    private val onSuccess: (EPurse) -> Unit,
    private val onError: (NexiError) -> Unit,
) : (ModifyEPurseResp?) -> Unit {

    override fun invoke(resp: ModifyEPurseResp?) {
        // A null response and a response with a null ePurse both take the error path, so onSuccess
        // only ever receives a non-null EPurse.
        val ePurse = resp?.ePurse
        if (ePurse != null) {
            onSuccess(ePurse)
        } else {
            ErrorLauncher.runNexiError(NexiError.RETRIEVE_ERROR, onError)
        }
    }
}

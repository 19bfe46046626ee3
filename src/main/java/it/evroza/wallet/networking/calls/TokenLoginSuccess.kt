/*
 * Saves the returned access token in the shared state manager and then calls onSuccess. A null
 * reply instead stores nothing and reports DATA_FORMAT_ERROR through ErrorLauncher and onError.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.auth.response.TokenResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.utils.log.ErrorLauncher

internal class TokenLoginSuccess(
    private val onError: (NexiError) -> Unit,
    private val onSuccess: () -> Unit
) : (TokenResp?) -> Unit {

    override fun invoke(tokenResp: TokenResp?) {
        tokenResp?.let {
            NexiWallet.stateManager.accessToken = it.accessToken
            onSuccess()
        } ?: run {
            ErrorLauncher.runNexiError(NexiError.DATA_FORMAT_ERROR, onError)
        }
    }
}

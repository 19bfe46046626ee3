/*
 * Passes the redirect URI and session from the init-SSO response to onSuccess.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.InitSSOResp

internal class InitSSOSuccess(
    private val onSuccess: (String, String) -> Unit
) : (InitSSOResp?) -> Unit {
    override fun invoke(resp: InitSSOResp?) {
        // A null response or a null field becomes an empty string, here and on the next line.
        val redirectUri = resp?.redirectUri ?: ""
        val session = resp?.session ?: ""
        onSuccess(redirectUri, session) //forwarding to caller
    }
}

/*
 * Saves the access token from the reply in UserEnrollmentDataHolder, or an empty string when the
 * reply or token is null, then calls onSuccess.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.TokenResp
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder

internal class TokenEnrollSuccess(private val onSuccess: () -> Unit) : (TokenResp?) -> Unit {
    override fun invoke(tokenResp: TokenResp?) {
        UserEnrollmentDataHolder.accessToken = tokenResp?.accessToken ?: ""
        onSuccess()
    }
}

/*
 * Stores the access token from a successful OTP verification in UserEnrollmentDataHolder, or an
 * empty string if it is absent, before calling onSuccess.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.TokenResp
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder

internal class VerifyOtpSSOLightResponseHandler(
    val onSuccess: () -> Unit
) : (TokenResp?) -> Unit {
    override fun invoke(resp: TokenResp?) {
        UserEnrollmentDataHolder.accessToken = resp?.accessToken ?: ""
        onSuccess.invoke()
    }

}

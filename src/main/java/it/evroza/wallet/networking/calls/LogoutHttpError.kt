/*
 * Logout HTTP-error handler whose invoke ignores the status code and error and does nothing.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.networking.utils.HttpStatusCode

internal object LogoutHttpError : (HttpStatusCode, AuthError) -> Unit {
    override fun invoke(code: HttpStatusCode, error: AuthError) {
    }
}

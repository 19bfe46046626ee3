/*
 * Logout success handler that discards the response body and does nothing.
 */
package it.evroza.wallet.networking.calls

import okhttp3.ResponseBody

internal object LogoutSuccess : (ResponseBody?) -> Unit {
    override fun invoke(response: ResponseBody?) {
    }
}

/*
 * Ignores the response body and just calls onSuccess once the update succeeds.
 */
package it.evroza.wallet.networking.calls

import okhttp3.ResponseBody

internal class UpdateFirebaseTokenSuccess(
    private val onSuccess: () -> Unit
) : (ResponseBody?) -> Unit {

    override fun invoke(response: ResponseBody?) {
        onSuccess()
    }
}

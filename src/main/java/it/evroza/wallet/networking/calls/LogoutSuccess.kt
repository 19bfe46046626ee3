package it.evroza.wallet.networking.calls

import okhttp3.ResponseBody as E_2

/**
 * Does nothing, so a logout result is never forwarded.
 */
internal object LogoutSuccess : (E_2?) -> Unit {
    override fun invoke(response: E_2?) {
    }
}

package it.evroza.wallet.networking.calls

import E8.E_2

/**
 * Does nothing, so a logout result is never forwarded.
 */
internal object LogoutSuccess : (E_2?) -> Unit {
    override fun invoke(response: E_2?) {
    }
}

package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.JWK
import it.evroza.wallet.models.auth.response.JWKSResp
import it.evroza.wallet.security.KeyManager

/**
 * Success handler for the JWKS call. It always replaces the stored remote key before calling
 * onSuccess, even when the response has no keys.
 */
internal class GetJWKSSuccess(
    private val onSuccess: () -> Unit
) : (JWKSResp?) -> Unit {
    // Stores the first remote key, or an empty JWK when the response has none.
    override fun invoke(resp: JWKSResp?) {
        KeyManager.remotePublicJWK = (
            if (resp != null && !resp.keys.isNullOrEmpty()) {
                // Only the first key is kept; any further keys in the set are ignored.
                resp.keys.first().asJWK()
            } else {
                // An empty JWK is stored in place of no key, so a missing key set never leaves the
                // earlier key in place.
                JWK().asJWK()
            }
        )
        // Runs only after the key is stored, so the caller can read it straight away.
        onSuccess()
    }
}

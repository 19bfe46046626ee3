/*
 * Holds the fields of one RSA JSON Web Key, each defaulting to an empty string; asJWK serializes
 * them back to JSON with Gson and has jose4j parse that JSON into a key object.
 */
package it.evroza.wallet.models.auth.response

import com.google.gson.Gson
import org.jose4j.jwk.JsonWebKey
import org.jose4j.jwk.RsaJsonWebKey

data class JWK(
    val n: String = "",
    val kid: String = "",
    val kty: String = "",
    val alg: String = "",
    val use: String = "",
    val e: String = "",
) {
    /**
     * The cast throws ClassCastException whenever jose4j builds a key type other than RSA.
     */
    fun asJWK(): RsaJsonWebKey {
        return JsonWebKey.Factory.newJwk(Gson().toJson(this)) as RsaJsonWebKey
    }
}

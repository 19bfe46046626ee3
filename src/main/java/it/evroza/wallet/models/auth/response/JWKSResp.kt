/*
 * Key set response whose "keys" array Gson reads into a list of JWK entries.
 */
package it.evroza.wallet.models.auth.response

data class JWKSResp(
    val keys: List<JWK>,
)

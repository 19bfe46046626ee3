/*
 * Gson response body mapping the hyphenated keys "redirect-url" and "anoidc-session" onto
 * redirectUri and session.
 */
package it.evroza.wallet.models.auth.response

import com.google.gson.annotations.SerializedName

data class InitSSOResp(
    @SerializedName("redirect-url") val redirectUri: String,
    @SerializedName("anoidc-session") val session: String,
)

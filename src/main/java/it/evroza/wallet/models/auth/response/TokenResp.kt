/*
 * Gson response body mapping the snake_case keys access_token, token_type and expires_in onto
 * camelCase properties, with expiresIn as an Int.
 */
package it.evroza.wallet.models.auth.response

import com.google.gson.annotations.SerializedName

data class TokenResp(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String,
    @SerializedName("expires_in") val expiresIn: Int
)

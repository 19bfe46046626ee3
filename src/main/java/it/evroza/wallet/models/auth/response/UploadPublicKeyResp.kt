/*
 * Holds the username Gson reads from a public-key upload response.
 */
package it.evroza.wallet.models.auth.response

import com.google.gson.annotations.SerializedName

internal data class UploadPublicKeyResp(
    @SerializedName("username")
    val username: String,
)

package it.evroza.wallet.models.auth.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * Response body carrying only the username bound to the uploaded public key.
 */
internal data class UploadPublicKeyResp(
    @c_2("username")
    val username: String,
)

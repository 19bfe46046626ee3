package it.evroza.wallet.models.auth.response

import P5.c_2

/**
 * Response body carrying only the username bound to the uploaded public key.
 */
internal data class UploadPublicKeyResp(
    @c_2("username")
    val username: String,
)

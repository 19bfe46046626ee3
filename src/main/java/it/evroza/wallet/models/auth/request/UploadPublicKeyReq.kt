/*
 * Gson request body holding one public key string under the hyphenated key "public-key".
 */
package it.evroza.wallet.models.auth.request

import com.google.gson.annotations.SerializedName

data class UploadPublicKeyReq(
    @SerializedName("public-key") val publicKey: String,
) {
}

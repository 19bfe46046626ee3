/*
 * Gson model of an IAM error body whose errcode resolves to an AuthError, or null.
 */
package it.evroza.wallet.networking.utils

import com.google.gson.annotations.SerializedName

internal data class IAMErrorResp(
    @SerializedName("errcode")
    val code: String,
    @SerializedName("errmsg")
    val message: String
) {
    val authError:AuthError?
        get()=AuthError.fromCode(code)
}

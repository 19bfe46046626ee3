package it.evroza.wallet.networking.utils

import com.google.gson.annotations.SerializedName as c_2

/**
 * IAM error body with a string code and message.
 */
internal data class IAMErrorResp(
    @c_2("errcode")
    val code: String,
    @c_2("errmsg")
    val message: String
) {
    /**
     * Null when the errcode matches no AuthError.
     */
    val authError:AuthError?
        get()=AuthError.fromCode(code)
}

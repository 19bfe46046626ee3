/*
 * Maps authentication failures to fixed entries, each pairing a server code with a message. The
 * companion turns a failed Retrofit response into one of these entries and never returns null.
 */
package it.evroza.wallet.networking.utils

import retrofit2.Response

import com.google.gson.Gson

enum class AuthError(val code:String, val message:String):BaseError {

    /** Code 5707
    **/
    WRONG_CREDENTIALS("5707","The provided authentication credentials are not correct."),
    /** Code 5708
     **/
    WRONG_CREDENTIALS_LAST_ATTEMPT("5708","opt verify fail, last attempt for validation"),
    /** Code 5709
     **/
    ACCOUNT_LOCKED_1("5709","opt verify fail, account is locked"),
    /** Code OUTCODBE0021
    **/
    ACCOUNT_LOCKED_2("OUTCODBE0021","Il tuo account è stato bloccato per questioni di sicurezza. Contatta la nostra assistenza o recupera la password."),
    /** Code OUTCODBE1025
     **/
    NEW_DEVICE_ENROLLED("OUTCODBE1025","Il dispositivo non è più associato a Wallet. Per accedere nuovamente inserisci le credenziali e segui le istruzioni."),
    /**Default error
     **/
    GENERIC_AUTH_ERROR("", "");

    companion object: BaseErrorObject {
        /**
         * Returns the first entry whose code equals the argument, or null when none matches.
         */
        fun fromCode(code: String): AuthError? = entries.find { it.code == code }
        override fun <RESPONSE_BODY> fromResponse(response: Response<RESPONSE_BODY>): AuthError {
            val gson = Gson()
            // Null when the response has no error body; the body can only be read once.
            val errorBody = response.errorBody()?.string()
            // A body of {"errcode":"5709","errmsg":"..."} yields ACCOUNT_LOCKED_1; malformed JSON,
            // a missing body or an unknown code yields GENERIC_AUTH_ERROR.
            return (try {
                gson.fromJson(errorBody,IAMErrorResp::class.java)
            } catch (e: Exception) {
                null
            })?.authError ?: GENERIC_AUTH_ERROR
        }
    }
}

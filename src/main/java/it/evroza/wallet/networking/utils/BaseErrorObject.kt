/*
 * Sealed contract for companions that turn failed Retrofit responses into BaseError values.
 */
package it.evroza.wallet.networking.utils

import retrofit2.Response

sealed interface BaseErrorObject {

    fun <RESPONSE_BODY> fromResponse(response: Response<RESPONSE_BODY>): BaseError

}

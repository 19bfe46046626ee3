package it.evroza.wallet.networking.utils

import retrofit2.Response as w_2

/**
 * Implemented by error companions so each error family can build itself from a failed response.
 */
sealed interface BaseErrorObject {

    fun <RESPONSE_BODY> fromResponse(response: w_2<RESPONSE_BODY>): BaseError

}

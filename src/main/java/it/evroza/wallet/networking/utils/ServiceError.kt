package it.evroza.wallet.networking.utils

import com.google.gson.Gson
import retrofit2.Response
import java.time.OffsetDateTime

/**
 * Errors of the backend services, identified by the service that raised them and its code.
 */
enum class ServiceError(val service: ApplicationService, val code: Int) : BaseError {
    EPURSE_ALREADY_PRESENT(ApplicationService.PAYMENTS_SERVICE, 1001),
    EPURSE_MERCHANT_INVALID(ApplicationService.PAYMENTS_SERVICE, 1002),
    EPURSE_AMOUNT_EXCEEDS_LIMIT(ApplicationService.TRANSACTION_SERVICE, 2001),
    NUMBER_OF_RECHARGES_EXCEEDS_LIMIT(ApplicationService.TRANSACTION_SERVICE, 2002),
    /**
     * This is the fallback of fromResponse; no real service code is 0 here.
     */
    GENERIC_ERROR(ApplicationService.UNKNOWN, 0);

    /** When the error was raised, as the server reported it. */
    var timestamp: OffsetDateTime = OffsetDateTime.now()

    companion object : BaseErrorObject {
        // Returns null when nothing matches, unlike fromResponse, which falls back to
        // GENERIC_ERROR.
        fun fromServiceAndCode(service: ApplicationService, code: Int): ServiceError? =
            entries.find { it.service == service && it.code == code }

        /**
         * An unreadable body or one that is not an [ErrorResp] gives GENERIC_ERROR.
         */
        override fun <RESPONSE_BODY> fromResponse(response: Response<RESPONSE_BODY>): ServiceError =
            (try {
                // The error body can be read only once. A null body makes fromJson return null,
                // which ends in GENERIC_ERROR.
                Gson().fromJson(response.errorBody()?.string(), ErrorResp::class.java)
            } catch (e: Exception) {
                // A body that is not JSON, or not of that shape, also ends in GENERIC_ERROR.
                null
            })?.getServiceError() ?: GENERIC_ERROR
    }
}

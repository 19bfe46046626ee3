package it.evroza.wallet.networking.utils

import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.utils.log.ErrorLauncher

/**
 * HTTP status codes the wallet backend answers with; an unlisted code maps to UNKNOWN.
 */
enum class HttpStatusCode(val code: Int) {
    OK(200),
    CREATED(201),
    NO_CONTENT(204),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    CONFLICT(409),
    INTERNAL_SERVER_ERROR(500),
    SERVICE_UNAVAILABLE(503),
    /**
     * -1 lies outside the HTTP range, so no received status matches UNKNOWN by code.
     */
    UNKNOWN(-1);

    /**
     * Handles the statuses whose body carries no service or auth code: an expired session (401,
     * unless the check is bypassed) is reported as AUTH_ERROR through onFailure. Returns true when
     * it has reported the error itself.
     */
    fun isBasicError(onFailure: (NexiError) -> Unit, shouldBypassSessionExpiredCheck: Boolean): Boolean =
        if (this == UNAUTHORIZED && !shouldBypassSessionExpiredCheck) {
            ErrorLauncher.runNexiError(NexiError.AUTH_ERROR, onFailure)
            true
        } else {
            // Every other status, including 401 when bypassed, is left to the caller, who still
            // decodes the body.
            false
        }

    companion object {
        /**
         * Linear search; an unlisted status such as 502 gives UNKNOWN.
         */
        fun fromCode(code: Int): HttpStatusCode = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}

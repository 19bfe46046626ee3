package it.evroza.wallet.networking.utils

import com.google.gson.annotations.SerializedName

import it.evroza.wallet.utils.asOffsetDateTime

import java.time.OffsetDateTime

/**
 * Error payload from backend services; code is matched together with the application name.
 */
internal data class ErrorResp(
    /** Error code */
    @SerializedName("code")
    val code: Int,
    /** Error code name */
    @SerializedName("name")
    val name: String,
    /** Error description string */
    @SerializedName("description")
    val description: String,
    /** The name of the application triggering the error */
    @SerializedName("application")
    val application: String?,
    /** The date and time triggering the error */
    @SerializedName("timestamp")
    val timestamp: String?,
) {
    /**
     * Converts an ErrorResp object to a ServiceError.
     *
     * This function maps the `application` and `code` of the ErrorResp
     * to a corresponding ServiceError. If no match is found, it defaults to
     * a `ServiceError.GENERIC_ERROR`. The timestamp is also parsed and set,
     * defaulting to the current date-time if parsing fails.
     *
     * @return A ServiceError instance corresponding to the ErrorResp data.
     */
    fun getServiceError(): ServiceError {
        // A missing application becomes the empty name, which resolves to UNKNOWN.
        val application = ApplicationService.fromServiceName(this.application ?: "")

        // The timestamp is set on the returned instance; falls back to now when the field is
        // absent or cannot be parsed.
        return (
            ServiceError.fromServiceAndCode(application, code)
                ?: ServiceError.GENERIC_ERROR
            ).also { it.timestamp = timestamp?.asOffsetDateTime() ?: OffsetDateTime.now() }
    }
}

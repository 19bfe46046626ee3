package it.evroza.wallet.networking.utils

/**
 * Maps the service name carried in an error payload to a known backend service, so service errors
 * can be matched by origin.
 */
enum class ApplicationService(val serviceName: String) {
    USER_SERVICE("user-service"),

    PAYMENTS_SERVICE("payment-service"),

    TRANSACTION_SERVICE("transaction-service"),

    CUSTOMER_SERVICE("customer-service"),

    /** Represents an unknown or unsupported service. */
    UNKNOWN("");

    companion object {

        /**
         * Built once from all entries; UNKNOWN is keyed by the empty string, so an empty name
         * resolves to UNKNOWN.
         */
        private val map = entries.associateBy(ApplicationService::serviceName)

        /**
         * Retrieves the [ApplicationService] corresponding to the given [serviceName].
         *
         * @param serviceName The name of the service to look up.
         * @return The corresponding [ApplicationService] or [UNKNOWN] if not found.
         */
        fun fromServiceName(serviceName: String): ApplicationService {
            // Unmatched names fall back to UNKNOWN rather than null.
            return map[serviceName] ?: UNKNOWN
        }
    }
}

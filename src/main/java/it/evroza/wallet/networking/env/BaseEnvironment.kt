package it.evroza.wallet.networking.env

/**
 * All URLs are getters, so they are rebuilt from baseHostname on each read and follow whatever
 * value a subclass supplies.
 */
abstract class BaseEnvironment {

    /** base hostname prefixed with "https://" to make a baseUrl */
    internal abstract val baseHostname: String
    private val httpsPrefix = "https://"

    /** Path of the wallet API application, appended to the baseUrl */
    private val applicationSuffix = "/wallet20/api/"

    /**
     * Path of the Security Services APIs, appended after [applicationSuffix].
     * @see authApiUrl
     * **/
    private val gatewaySuffix = "services/security/v1/"

    /**
     * Path of the session APIs, appended to [authApiUrl].
     * @see sessionApiUrl
     * **/
    private val businessApiSuffix = "protected/service/internal/v1/"

    private val jwksSuffix = "oauth2/"

    val sessionApiUrl get() = authApiUrl + businessApiSuffix

    val baseUrl get() = httpsPrefix + baseHostname

    /** Used to call every Security Services APIs */
    val authApiUrl get() = baseUrl + applicationSuffix + gatewaySuffix

    /**
     * The JWKS path sits beside the gateway path under the application suffix, not inside it.
     */
    val jwksApiUrl get() = baseUrl + applicationSuffix + jwksSuffix

    /**
     * The web view paths attach directly to baseUrl, without the API application suffix.
     */
    private val authWebViewSuffix = "/user-enrollment"
    val authWebViewUrl get() = baseUrl + authWebViewSuffix

    private val cardEnrollmentWebViewSuffix = "/startenrollment"
    val cardEnrollmentWebViewUrl get() = baseUrl + cardEnrollmentWebViewSuffix

    private val paymentWebViewSuffix = "/startpayment"
    val paymentWebViewUrl get() = baseUrl + paymentWebViewSuffix

    abstract val environmentName: String
    abstract val walletDomainsList: List<String>
}

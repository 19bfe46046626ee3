/*
 * Defines the fixed strings the wallet networking code shares: header and parameter names, storage
 * and configuration keys, status values such as OK and KO, and URL fragments. PaymentExecutor
 * relies on RESULT, KO and TRANSACTION_RETURN_CONDITION to read the outcome of a web payment, so
 * changing those values changes how that flow detects and reads its result.
 */
package it.evroza.wallet.networking.utils

object WalletConstants {
    const val LOG_PREFIX = "NexiWalletSDK"

    const val ACQUIRER_COUNTRY_CODE = "IT"
    /**
     * Holds the same value as APP_ID_KEY, so either name yields the identical string.
     */
    const val APP_ID = "appId"
    const val APP_ID_KEY = "appId"
    const val AUTH_CODE_KEY = "auth-code"
    const val AUTHORIZATION = "Authorization"
    const val TOKEN = "Wallet20_token"
    const val BEARER = "Bearer"
    const val CARD = "CARD"
    const val CODE = "code"
    const val CODE_CHALLENGE_KEY = "code_challenge"
    const val CODE_CHALLENGE_METHOD_KEY = "code_challenge_method"
    const val COMBINED_SUFFIX = "_COMBINED"
    const val CUSTOMER_NAME = "customerName"
    const val DEVICE_ID = "device-id"
    const val DEVICE_ID_KEY = "deviceId"
    const val GATEWAY_NAME_TEST = "example"
    const val GATEWAY_NAME = "nexigtw"
    /**
     * PaymentExecutor sends KO to endPayment when the return URL has no result query parameter.
     */
    const val KO = "KO"
    const val MINUS = "-"
    const val MIT = "MIT"
    const val NTP_SERVER = "ntp1.inrim.it"
    const val OK = "OK"
    const val PAYMENT_CARD_ID = "paymentCardId"
    const val PLUS = "+"
    const val RESULT = "result"
    const val RISK_IT = "riskIt"
    const val STATE = "state"
    const val USERNAME = "username"
    const val WALLET_NAME_KEY = "walletName"
    const val ENROLL = "ENROLL"
    const val TYPE = "type"
    const val SECURE = "secure"
    const val CHANNEL = "channel"
    const val SESSION_ID = "MT_SESSION_ID"
    const val REQUEST_ID = "MT_REQUEST_ID"
    const val SESSION_ID_WV = "sessionId"
    const val AUTHORIZE_PAGE_URL_KEY = "AUTHORIZE_PAGE_URL"
    const val CALLBACK_URL_KEY = "CALLBACK_URL"
    const val IS_REDIRECT_KEY = "IS_REDIRECT"
    const val CANCEL = "CANCEL"
    const val FINAL = "FINAL"
    const val TRANSACTION_ID = "transactionId"
    const val PAYMENT_SERVICE = "paymentService"
    const val PAYMENT_MIT_CONFIG = "PAYMENT_CONTRACT_TYPE"
    const val RECHARGE_MIT_CONFIG = "RECHARGE_CONTRACT_TYPE"
    const val ACTION = "action"
    const val ANOIDC_SESSION = "anoidc-session"
    const val PAYMENT_GATEWAY = "PAYMENT_GATEWAY"
    /**
     * Any page URL containing this fragment ends the web payment flow, and the value after the
     * equals sign is read as the result.
     */
    const val TRANSACTION_RETURN_CONDITION = "/endTransaction?result="
}

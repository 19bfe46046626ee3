package it.evroza.wallet.models.transactions

/**
 * Card authentication methods as Google Pay names them in a payment request.
 */
enum class GooglePayAuthMethod(val methodName: String) {
    /**
     * methodName must match the Google Pay API string exactly.
     */
    PAN_ONLY("PAN_ONLY"),
    CRYPTOGRAM_3DS("CRYPTOGRAM_3DS")
}

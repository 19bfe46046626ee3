/*
 * Entry point for card and authentication checks. Each check rejects blank input first, then hands
 * off to CardValidator, to LuhnValidator or to a simple length rule. Spaces are removed only for
 * the PAN-based checks.
 */
package it.evroza.wallet.utils.validation

import it.evroza.wallet.models.cards.Circuit
import it.evroza.wallet.utils.isNumeric
import it.evroza.wallet.utils.removeAllSpaces
import it.evroza.wallet.utils.validation.ValidationConstants.OTP_SIZE
import it.evroza.wallet.utils.validation.ValidationConstants.PIN_SIZE

internal object NexiValidator {

    internal fun getCardType(pan: String): Circuit = CardValidator.recognizeCardTypeByPanStart(pan.removeAllSpaces())

    internal fun isCscValid(csc: String, circuit: Circuit) = !csc.isBlank() && CardValidator.validateCsc(csc, circuit)

    internal fun isExpirationDateValid(expirationDate: String) =
        !expirationDate.isBlank() && CardValidator.validateExpirationDate(expirationDate)

    /**
     * An OTP only needs six characters, while a PIN must also be numeric.
     */
    fun isOtpValid(otp: String) = !otp.isBlank() && otp.length == OTP_SIZE

    internal fun isPanValid(pan: String, circuit: Circuit): Boolean {
        // For example, "4111 1111 1111 1111" becomes sixteen digits, must match the circuit's
        // full-PAN pattern and then pass the Luhn checksum. The first failure returns false.
        val cleanPan = pan.removeAllSpaces()
        return !cleanPan.isBlank() && CardValidator.validateFullPan(cleanPan, circuit) && LuhnValidator.validate(cleanPan)
    }

    fun isPinValid(pin: String) = !pin.isBlank() && pin.isNumeric && pin.length == PIN_SIZE
}

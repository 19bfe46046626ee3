/*
 * Checks card fields against the regular expressions held by each Circuit: it identifies the
 * circuit from the PAN start and matches the CSC and full PAN. Expiry dates must be in MM/YY form
 * and are then compared with the shared current time.
 */
package it.evroza.wallet.utils.validation

import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.cards.Circuit
import it.evroza.wallet.utils.matchesRegex
import it.evroza.wallet.utils.setExpirationDate
import it.evroza.wallet.utils.validation.ValidationConstants.EXPIRATION_DATE_THRESHOLD
import java.util.Calendar

internal object CardValidator {

    /**
     * Entries are tried in declaration order, so the first matching pattern wins, and no match
     * gives UNKNOWN.
     */
    fun recognizeCardTypeByPanStart(pan: String) =
        Circuit.entries.firstOrNull {
            pan.matchesRegex(it.panStartRegex)
        } ?: Circuit.UNKNOWN

    fun validateCsc(csc: String, circuit: Circuit): Boolean = csc.matchesRegex(circuit.cscRegex)

    fun validateExpirationDate(expirationDate: String): Boolean {
        if (expirationDate.matchesRegex("^((0[1-9])|(1[0-2]))/[0-9]{2}$")) {
            val calendar = Calendar.getInstance()
            calendar.setExpirationDate(expirationDate)
            // Moving back six days makes a card count as expired six days before its set expiry
            // moment. Input such as "13/25" already fails the pattern above and returns false.
            calendar.add(Calendar.DAY_OF_YEAR, -EXPIRATION_DATE_THRESHOLD)
            return calendar.getTime() > NexiWallet.systemUtils.getCurrentTime()
        } else {
            return false
        }
    }

    fun validateFullPan(pan: String, circuit: Circuit): Boolean = pan.matchesRegex(circuit.fullPanRegex)
}

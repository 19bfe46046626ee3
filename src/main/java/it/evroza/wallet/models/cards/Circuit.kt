package it.evroza.wallet.models.cards

/**
 * Card circuits: how a PAN starts, its full form, its CSC, its Google Pay network name and how the
 * PAN is grouped for display. The server names a circuit by its enum name.
 */
enum class Circuit(
    val panStartRegex: String,
    val fullPanRegex: String,
    val cscRegex: String,
    val googlePayCode: String?,
    val panSpacing: PanSpacing
) {
    /**
     * The full Visa PAN is 4, then 12 digits, then 0, 3 or 6 more. That gives 13, 16 or 19 digits.
     */
    VISA("^4[0-9]*$", "^4[0-9]{12}([0-9]{3}){0,2}$", "^[0-9]{3}$", "VISA", PanSpacing.FOUR_BY_FOUR),
    MASTERCARD("^(5[1-5]|2[2-7])[0-9]*$", "^(5[1-5]|2[2-7])[0-9]{14}$", "^[0-9]{3}$", "MASTERCARD", PanSpacing.FOUR_BY_FOUR),
    AMEX("^3[47][0-9]*$", "^3[47][0-9]{13}$", "^[0-9]{4}$", "AMEX", PanSpacing.AMEX),
    /**
     * The prefix is 2 digits and is followed by 10 to 17 more, so the PAN has 12 to 19 digits.
     */
    MAESTRO("^(50|5[6-9]|6[0-9])[0-9]*$", "^(50|5[6-9]|6[0-9])[0-9]{10,17}$", "^[0-9]{3}$", null, PanSpacing.FOUR_BY_FOUR),
    /**
     * The start pattern matches only empty input.
     */
    UNKNOWN("^$", "^[0-9]{12,19}$", "^[0-9]{3,4}$", null, PanSpacing.NONE);

    /**
     * Group sizes: FOUR_BY_FOUR totals 20 and covers a 19-digit PAN. AMEX is 4+6+5 = 15.
     */
    enum class PanSpacing(vararg val groups: Int) {
        FOUR_BY_FOUR(4, 4, 4, 4, 4),
        AMEX(4, 6, 5),
        NONE(19)
    }

    companion object {
        /**
         * uppercase() ignores the locale, so "visa" finds VISA.
         */
        fun fromCircuitCode(code: String) = entries.firstOrNull { it.name == code.uppercase() } ?: UNKNOWN
    }
}

/*
 * Shared limits: OTP and PIN lengths, the expiry margin in days, and the page-size range.
 */
package it.evroza.wallet.utils.validation

internal object ValidationConstants {

    const val OTP_SIZE = 6

    const val PIN_SIZE = 6

    const val EXPIRATION_DATE_THRESHOLD = 6

    val PAGE_SIZE_RANGE = 1..200

}

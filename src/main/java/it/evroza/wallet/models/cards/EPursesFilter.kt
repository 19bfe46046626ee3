/*
 * Optional e-purse criteria; every field defaults to null when omitted.
 */
package it.evroza.wallet.models.cards

data class EPursesFilter(
    val ePurseId: Long? = null,
    val merchantId: Long? = null,
    val minAmount: Long? = null,
    val maxAmount: Long? = null,
)

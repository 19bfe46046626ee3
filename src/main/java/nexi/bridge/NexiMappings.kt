/*
 * Flattens PaymentCard and EPurse models into string-keyed maps for the bridge, sending enum
 * fields by their constant names.
 */
package nexi.bridge

import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.PaymentCard

fun paymentCardToMap(paymentCard: PaymentCard): Map<String, Any> {
    return hashMapOf(
        "paymentCardId" to paymentCard.paymentCardId,
        "cardAlias" to paymentCard.cardAlias,
        "circuit" to paymentCard.circuit.name,
        "expirationDate" to paymentCard.expirationDate,
        "maskedPan" to paymentCard.maskedPan,
        "formattedMaskedPan" to paymentCard.formattedMaskedPan,
        "isExpired" to paymentCard.isExpired,
        "isExpiring" to paymentCard.isExpiring,
    )
}

fun ePurseToMap(ePurse: EPurse): Map<String, Any> {
    // The EPurse id goes out under walletId, the key NexiGetWalletEvent.parse reads, and the
    // currency name is the form NexiCreateWalletEvent.parse turns back into a Currency.
    return hashMapOf(
        "amount" to ePurse.amount,
        "walletId" to ePurse.ePurseId,
        "currency" to ePurse.currency.name,
        "merchantName" to ePurse.merchantName,
        "merchantId" to ePurse.merchantId,
    )
}

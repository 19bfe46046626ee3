package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.PaymentCard

/**
 * Event triggered when a [PaymentCard] alias is edited.
 *
 * @see [EditCardAlias] API.
 *
 * @param card The [PaymentCard] that just have been edited.
 */
internal typealias EditCardAliasSuccess = (card: PaymentCard) -> Unit

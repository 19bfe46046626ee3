package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError

/**
 * Event triggered when an API call fails to edit an alias of a [PaymentCard].
 *
 * @see [EditCardAlias] API.
 */
typealias EditCardAliasFailure = (error: NexiError) -> Unit

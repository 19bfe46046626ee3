package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError

/**
 * Event triggered when an API call fails to create an [EPurse].
 *
 * @see [CreateEPurse] API.
 */
typealias CreateEPurseFailure = (error: NexiError) -> Unit

package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.EPurse

/**
 * Event triggered when an [EPurse] is created.
 *
 * @see [CreateEPurse] API.
 *
 * @param ePurse The [EPurse] just created.
 */
internal typealias CreateEPurseSuccess = (ePurse: EPurse) -> Unit

/*
 * E-purse handler that accepts an EPurse and does nothing.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.EPurse

internal object ModifyEPurseOnSuccess : (EPurse) -> Unit {
    override fun invoke(purse: EPurse) {
        // Empty Implementation
    }
}

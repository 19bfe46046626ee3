package it.evroza.wallet.models.cards.response

import P5.JsonName
import it.evroza.wallet.models.cards.EPurse

/**
 * Same shape as CreateEPurseResp: one non-null EPurse under "ePurse".
 */
data class ModifyEPurseResp(
    @JsonName("ePurse")
    val ePurse: EPurse
)

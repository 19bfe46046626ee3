/*
 * Gson-parsed reply carrying the e-purse as it stands after modification.
 */
package it.evroza.wallet.models.cards.response

import com.google.gson.annotations.SerializedName as JsonName
import it.evroza.wallet.models.cards.EPurse

data class ModifyEPurseResp(
    @JsonName("ePurse")
    val ePurse: EPurse
)

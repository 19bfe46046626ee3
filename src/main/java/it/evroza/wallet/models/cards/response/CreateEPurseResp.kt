/*
 * Gson-parsed reply carrying the e-purse that a creation request produced.
 */
package it.evroza.wallet.models.cards.response

import com.google.gson.annotations.SerializedName as JsonName
import it.evroza.wallet.models.cards.EPurse

data class CreateEPurseResp(
    @JsonName("ePurse")
    val ePurse: EPurse
)

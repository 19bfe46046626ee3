/*
 * Gson-parsed page of e-purses: the list under "ePursesList" comes with pagination data under
 * "paginationOut" describing that page.
 */
package it.evroza.wallet.models.cards.response

import com.google.gson.annotations.SerializedName as JsonName
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.transactions.pagination.PaginationOut

data class GetEPursesResp(
    @JsonName("ePursesList")
    val ePursesList: List<EPurse>,
    @JsonName("paginationOut")
    val paginationOut: PaginationOut
)

/*
 * Adapts a possibly null GetEPursesResp for a list-and-pagination callback, so onSuccess always
 * gets non-null values.
 */
package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.response.GetEPursesResp
import it.evroza.wallet.models.transactions.pagination.PaginationIn
import it.evroza.wallet.models.transactions.pagination.PaginationOut

internal class GetEPursesSuccess(
    private val onSuccess: (List<EPurse>, PaginationOut) -> Unit,
    private val pagination: PaginationIn,
) : (GetEPursesResp?) -> Unit {
    override fun invoke(resp: GetEPursesResp?) {
        // A missing list becomes empty. A missing paginationOut becomes PaginationOut(pagination,
        // -1L, -1L), built from the request's own PaginationIn.
        onSuccess(
            resp?.ePursesList ?: emptyList(),
            resp?.paginationOut ?: PaginationOut(pagination, -1L, -1L)
        )
    }
}

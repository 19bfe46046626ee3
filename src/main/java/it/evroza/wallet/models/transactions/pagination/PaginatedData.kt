/*
 * Holds a merged list of items and whether more pages follow.
 */
package it.evroza.wallet.models.transactions.pagination

data class PaginatedData<T>(
        val data: List<T>,
        val hasMorePages: Boolean
)

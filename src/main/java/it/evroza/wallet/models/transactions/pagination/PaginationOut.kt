/*
 * Describes the server's paging result and merges a newly fetched page into the list already held,
 * deciding whether more pages remain.
 */
package it.evroza.wallet.models.transactions.pagination

import com.google.gson.annotations.SerializedName

data class PaginationOut(
        @SerializedName("currentPage")
        val currentPage: PaginationIn,
        @SerializedName("totalPages")
        val totalPages: Long,
        @SerializedName("totalRecords")
        val totalRecords: Long
) {
    /**
     * Zero-based last index: totalPages 3 gives 2, and totalPages 0 gives -1.
     */
    val lastPageIndex: Long
        get() = totalPages.minus(1)

    fun <T> mergePaginatedData(currentList: List<T>?, newPage: List<T>): PaginatedData<T> = when {
        lastPageIndex > currentPage.pageNumber -> PaginatedData(currentList.orEmpty() + newPage, true)
        // On the last page, the new page is still added if the held list is shorter than
        // totalRecords. Otherwise the new page is dropped.
        currentList.orEmpty().size < totalRecords -> PaginatedData(currentList.orEmpty() + newPage, false)
        else -> PaginatedData(currentList.orEmpty(), false)
    }
}

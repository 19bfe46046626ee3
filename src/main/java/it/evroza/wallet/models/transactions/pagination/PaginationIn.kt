/*
 * Carries a page size and page number. Gson serializes them under these keys, and Parcelable lets
 * them pass between Android components.
 */
package it.evroza.wallet.models.transactions.pagination

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaginationIn(
        @SerializedName("pageLength")
        val pageLength: Long,
        @SerializedName("pageNumber")
        val pageNumber: Long
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaginationIn> {
            // Reads pageLength and then pageNumber, the same order writeToParcel writes them.
            // Changing the order on only one side would swap the two values.
            override fun createFromParcel(parcel: Parcel): PaginationIn = PaginationIn(parcel.readLong(), parcel.readLong())

            override fun newArray(size: Int): Array<PaginationIn?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(pageLength)
        out.writeLong(pageNumber)
    }
}

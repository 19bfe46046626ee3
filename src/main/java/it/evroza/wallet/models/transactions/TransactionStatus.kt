/*
 * Lists the states a transaction can be in. Each state carries a service name, a display
 * description and flags for whether the payment was charged and whether processing is over.
 * fromStatusName maps an incoming name to a state and falls back to UNKNOWN. Parcelling writes and
 * reads the constant's enum name.
 */
package it.evroza.wallet.models.transactions

import android.os.Parcel
import android.os.Parcelable

enum class TransactionStatus(
    val statusName: String,
    val description: String,
    val wasCharged: Boolean,
    val wasCompleted: Boolean
) : Parcelable {
    TO_BE_AUTHORIZED("TO_BE_AUTHORIZED", "To Be Authorized", false, false),
    AUTHORIZING("AUTHORIZING", "Authorizing", false, false),
    AUTHORIZED("AUTHORIZED", "Authorized", true, true),
    ACCOUNTED("ACCOUNTED", "Accounted", true, true),
    REFUNDED("REFUNDED", "Refunded", true, true),
    PARTIAL_REFUNDED("PARTIAL_REFUNDED", "Partially Refunded", true, true),
    NOT_AUTHORIZED("NOT_AUTHORIZED", "Not Authorized", false, true),
    EXPIRED("EXPIRED", "Expired", false, true),
    CANCELED("CANCELED", "Canceled", false, true),
    UNKNOWN("", "Unknown", false, false);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionStatus> = Creator()

        /**
         * A null or unmatched name finds no map entry, so the result is UNKNOWN rather than null.
         */
        fun fromStatusName(statusName: String?) = elementsByStatusName[statusName] ?: UNKNOWN
        private val elementsByStatusName = values().associateBy { it.statusName }
    }

    class Creator : Parcelable.Creator<TransactionStatus> {
        /**
         * This reads back the enum name written by writeToParcel, not statusName. A null string
         * fails the !! check, and a name that matches no constant makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel) = parcel.readString()!!.let(TransactionStatus::valueOf)

        override fun newArray(size: Int): Array<TransactionStatus?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum name is written so that Creator can restore the constant with valueOf.
        dest.writeString(name)
    }
}

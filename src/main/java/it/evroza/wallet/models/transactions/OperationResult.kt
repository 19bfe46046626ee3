/*
 * Lists operation outcomes, each with its wire string and a flag marking it positive. fromResult
 * maps a received string to an entry and falls back to UNKNOWN for null or unmatched input.
 * Parcelling writes the enum name and reads it back with valueOf.
 */
package it.evroza.wallet.models.transactions

import android.os.Parcel
import android.os.Parcelable

enum class OperationResult(val result: String, val isPositive: Boolean) : Parcelable {
    AUTHORIZED("AUTHORIZED", true),
    EXECUTED("EXECUTED", true),
    DECLINED("DECLINED", false),
    DENIED_BY_RISK("DENIED_BY_RISK", false),
    THREEDS_VALIDATED("THREEDS_VALIDATED", false),
    THREEDS_FAILED("THREEDS_FAILED", false),
    PENDING("PENDING", false),
    CANCELED("CANCELED", false),
    VOIDED("VOIDED", true),
    REFUNDED("REFUNDED", true),
    FAILED("FAILED", false),
    UNKNOWN("UNKNOWN", false);

    companion object {
        private val map = entries.associateBy(OperationResult::result)
        /**
         * The lookup table is built once from entries, so adding a constant also makes it
         * resolvable here.
         */
        fun fromResult(result: String?) = map[result] ?: UNKNOWN

        @JvmField
        val CREATOR = object : Parcelable.Creator<OperationResult> {
            // valueOf throws for an unmatched name; only names written by writeToParcel come back
            // here.
            override fun createFromParcel(parcel: Parcel): OperationResult =
                OperationResult.valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<OperationResult?> =
                arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(name)
        }
    }
}

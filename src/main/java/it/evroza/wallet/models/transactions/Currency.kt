package it.evroza.wallet.models.transactions

import android.os.Parcel
import android.os.Parcelable

/**
 * Currencies the wallet handles, by ISO 4217 code; amounts are in minor units. UNKNOWN has an empty
 * code, so an unmatched code maps to UNKNOWN.
 */
enum class Currency(
    val code: String,
    val symbol: String,
    val hasDecimals: Boolean,
    val decimalPrecision: Int,
    val groupingSize: Int
) : Parcelable {
    EUR("EUR", "€", true, 2, 3),
    USD("USD", "$", true, 2, 3),
    GBP("GBP", "£", true, 2, 3),
    UNKNOWN("", "", true, 2, 3);

    companion object {
        /**
         * A null or unlisted code finds no key, so fromCode returns UNKNOWN.
         */
        private val map = entries.associateBy(Currency::code)
        fun fromCode(code: String?) = map[code] ?: UNKNOWN

        @JvmField
        val CREATOR = object : Parcelable.Creator<Currency> {
            // The parcel carries the constant's name, not its ISO code. A null string or an
            // unknown name throws.
            override fun createFromParcel(parcel: Parcel): Currency = Currency.valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<Currency?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This must stay the enum name that createFromParcel passes to valueOf.
        out.writeString(name)
    }
}

/*
 * Maps transaction channel strings to constants through a lookup built from channelName, falling
 * back to UNKNOWN for null or unmatched input. Parcels carry the enum name.
 */
package it.evroza.wallet.models.transactions

import android.os.Parcel
import android.os.Parcelable

enum class PaymentChannel(val channelName: String) : Parcelable {
    ENROLLMENT("ENROLLMENT"),
    PAYMENT("PAYMENT"),
    RECHARGE("RECHARGE"),
    UNKNOWN("");

    companion object {
        /**
         * UNKNOWN's own channelName is also a map key, so that string resolves to UNKNOWN directly
         * rather than through the fallback.
         */
        private val map = entries.associateBy(PaymentChannel::channelName)
        fun fromChannelName(channelName: String?) =
            map[channelName] ?: UNKNOWN

        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentChannel> {
            override fun createFromParcel(parcel: Parcel): PaymentChannel =
                PaymentChannel.valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<PaymentChannel?> =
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

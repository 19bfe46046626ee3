/*
 * Each payment method carries its service label, the payment flow it needs, whether it pairs with
 * the e-purse and the channels it serves; lookups go by label and parcels carry the constant's
 * name.
 */
package it.evroza.wallet.models.transactions

import android.os.Parcel
import android.os.Parcelable

/**
 * Ways to pay, by the label the payment service uses; a combined payment adds "_COMBINED" to the
 * label of the method paired with the e-purse.
 */
enum class PaymentMethod(
    val serviceLabel: String,
    val neededPaymentFlow: PaymentFlow,
    val isCombinableWithEPurse: Boolean,
    private val channels: Set<PaymentChannel>
) : Parcelable {
    CARD("CARD", PaymentFlow.CONFIG, true, setOf(PaymentChannel.PAYMENT, PaymentChannel.RECHARGE)),
    EPURSE("EPURSE", PaymentFlow.EPURSE, false, setOf(PaymentChannel.PAYMENT)),
    GOOGLE_PAY("GOOGLE_PAY", PaymentFlow.GPAY, true, setOf(PaymentChannel.PAYMENT, PaymentChannel.RECHARGE)),
    UNKNOWN("", PaymentFlow.NONE, false, emptySet());

    fun isCompatibleWithChannel(channel: PaymentChannel) = channel in channels

    companion object {
        private val map = entries.associateBy(PaymentMethod::serviceLabel)
        /**
         * Strips the suffix before the map lookup: "GOOGLE_PAY_COMBINED" gives GOOGLE_PAY, while
         * null or an unlisted label finds no key and falls back to UNKNOWN.
         */
        fun fromServiceLabel(label: String?) = map[label?.removeSuffix("_COMBINED")] ?: UNKNOWN

        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentMethod> {
            override fun createFromParcel(parcel: Parcel): PaymentMethod = PaymentMethod.valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<PaymentMethod?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Only the enum name is written; createFromParcel turns it back with valueOf.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }
}

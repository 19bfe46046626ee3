/*
 * Holds the criteria for filtering transactions and carries them between Android components as a
 * Parcelable. Built with no arguments, it covers the two weeks up to construction time and leaves
 * every other criterion null. writeToParcel and Creator.createFromParcel share a hand-written
 * layout in which each nullable field is preceded by an int flag, so both must keep the same field
 * order. filteredPaymentMethods turns the selected methods into service label strings.
 */
package it.evroza.wallet.models.transactions

import android.os.Parcel
import android.os.Parcelable
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.PaymentCard
import kotlinx.parcelize.parcelableCreator
import java.time.OffsetDateTime

/**
 * Each default reads the clock on its own when the constructor runs, so the default window ends at
 * about the moment of creation.
 */
data class TransactionsFilter(
    val dateFrom: OffsetDateTime = OffsetDateTime.now().minusWeeks(2),
    val dateTo: OffsetDateTime = OffsetDateTime.now(),
    val minAmount: Long? = null,
    val maxAmount: Long? = null,
    val currency: Currency? = null,
    val paymentMethods: List<PaymentMethod?>? = null,
    val includeCombined: Boolean? = null,
    val paymentCards: List<PaymentCard?>? = null,
    val ePurses: List<EPurse?>? = null,
    val transactionStates: List<TransactionStatus?>? = null,
    val paymentChannels: List<PaymentChannel?>? = null
) : Parcelable {
    // Service labels of the selected methods, plus their "_COMBINED" variants when combined payments are included
    internal val filteredPaymentMethods: List<String>
        get() = paymentMethods.orEmpty().map { it?.serviceLabel.orEmpty() }.toMutableList().apply {
            // A null includeCombined counts as false here, so only plain labels are produced.
            if (includeCombined == true) {
                if (paymentMethods?.contains(PaymentMethod.EPURSE) == true) {
                    // Once EPURSE is selected, every method with isCombinableWithEPurse gets a
                    // combined label, whether or not it was selected. For example, [EPURSE] with
                    // two combinable methods yields three labels.
                    addAll(PaymentMethod.values().filter { it.isCombinableWithEPurse }
                        .map { "${it.serviceLabel}_COMBINED" })
                } else {
                    // Without EPURSE, only the selected methods get a combined copy. For example,
                    // [A, B] yields A's and B's labels followed by their "_COMBINED" forms.
                    addAll(paymentMethods.orEmpty().map { "${it?.serviceLabel.orEmpty()}_COMBINED" })
                }
            }
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionsFilter> = Creator()
    }

    class Creator : Parcelable.Creator<TransactionsFilter> {
        override fun createFromParcel(parcel: Parcel): TransactionsFilter {
            // Arguments are read in the same order writeToParcel writes them. Any change in order
            // or in flag handling misaligns every later read.
            return TransactionsFilter(
                parcel.readSerializable() as OffsetDateTime,
                parcel.readSerializable() as OffsetDateTime,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else Currency.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else List(parcel.readInt()) {
                    if (parcel.readInt() == 0) null else PaymentMethod.CREATOR.createFromParcel(
                        parcel
                    )
                },
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else List(parcel.readInt()) {
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // PaymentCard and EPurse get their creators from kotlinx.parcelize rather
                        // than from a CREATOR field.
                        parcelableCreator<PaymentCard>().createFromParcel(
                            parcel
                        )
                    }
                },
                if (parcel.readInt() == 0) null else List(parcel.readInt()) {
                    if (parcel.readInt() == 0) null else parcelableCreator<EPurse>().createFromParcel(
                        parcel
                    )
                },
                if (parcel.readInt() == 0) null else List(parcel.readInt()) {
                    // Each status is restored from the enum name written by
                    // TransactionStatus.writeToParcel.
                    if (parcel.readInt() == 0) null else TransactionStatus.CREATOR.createFromParcel(
                        parcel
                    )
                },
                if (parcel.readInt() == 0) null else List(parcel.readInt()) {
                    if (parcel.readInt() == 0) null else PaymentChannel.CREATOR.createFromParcel(
                        parcel
                    )
                }
            )
        }

        override fun newArray(size: Int): Array<TransactionsFilter?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The dates go in as Serializable, and the reader casts them back to OffsetDateTime.
        dest.writeSerializable(dateFrom)
        dest.writeSerializable(dateTo)
        // Nullable scalars are written as a 0 flag, or as a 1 flag followed by the value.
        if (minAmount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(minAmount)
        }
        if (maxAmount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(maxAmount)
        }
        if (currency == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Nested objects write their own data inline, right after the flag, in the same
            // Parcel.
            currency.writeToParcel(dest, flags)
        }
        if (paymentMethods == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size must come before the elements, because the reader builds the list from it
            // with List(size).
            dest.writeInt(paymentMethods.size)
            paymentMethods.forEach {
                // Null elements are kept as a 0 flag, so the restored list keeps its length and
                // positions.
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    it.writeToParcel(dest, flags)
                }
            }
        }
        if (includeCombined == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The reader turns any nonzero value back into true.
            dest.writeInt(if (includeCombined) 1 else 0)
        }
        if (paymentCards == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(paymentCards.size)
            paymentCards.forEach {
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    it.writeToParcel(dest, flags)
                }
            }
        }
        if (ePurses == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(ePurses.size)
            ePurses.forEach {
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    it.writeToParcel(dest, flags)
                }
            }
        }
        if (transactionStates == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(transactionStates.size)
            transactionStates.forEach {
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    it.writeToParcel(dest, flags)
                }
            }
        }
        if (paymentChannels == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(paymentChannels.size)
            paymentChannels.forEach {
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    // Each channel writes its own data, and PaymentChannel.CREATOR reads it back
                    // in the matching position.
                    it.writeToParcel(dest, flags)
                }
            }
        }
    }
}

/*
 * Holds one payment-service transaction as decoded from JSON field names, and derives typed and
 * display values from it. Raw strings for date, currency, channel, status and payment method stay
 * private. Each public getter parses or formats them again on every read, and nothing is cached.
 * Parcelable support is written by hand: writeToParcel and CREATOR.createFromParcel must touch the
 * fields in the same order. Each nullable Long is preceded by an int flag.
 */
package it.evroza.wallet.models.transactions

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import it.evroza.wallet.utils.asFormattedAmount
import it.evroza.wallet.utils.asOffsetDateTime
import it.evroza.wallet.utils.getGooglePayAmount
import java.time.OffsetDateTime

/**
 * The JSON keys in the annotations are the wire contract. Renaming a property is harmless, but
 * changing a key string breaks decoding.
 */
data class NexiTransaction(
    @SerializedName(value = "transactionId") val transactionId: Long,
    @SerializedName(value = "orderId") val orderId: Long,
    @SerializedName(value = "merchantName") val merchantName: String,
    @SerializedName(value = "merchantId") val merchantId: Long,
    @SerializedName(value = "storeName") val storeName: String,
    @SerializedName(value = "paymentCardId") val paymentCardId: Long? = null,
    @SerializedName(value = "ePurseId") val ePurseId: Long? = null,
    @SerializedName(value = "ePurseIdRecharged") val ePurseIdRecharged: Long? = null,
    @SerializedName(value = "amount") val amount: Long = 0,
    @SerializedName(value = "primaryAmount") val primaryAmount: Long? = 0,
    @SerializedName(value = "ePurseAmount") val ePurseAmount: Long? = 0,
    @SerializedName(value = "paymentMethod") private val paymentMethodStr: String? = "",
    @SerializedName(value = "creationDate") private val creationDateStr: String = "",
    @SerializedName(value = "currency") private val currencyStr: String = "",
    @SerializedName(value = "transactionChannel") private val paymentChannelStr: String = "",
    @SerializedName(value = "transactionStatus") private val transactionStatusStr: String = ""
) : Parcelable {
    /**
     * Re-parsed from creationDateStr on every access, so callers reading it in a loop pay the
     * parse each time.
     */
    val creationDate: OffsetDateTime
        get() = creationDateStr.asOffsetDateTime()

    /**
     * Looked up from currencyStr on each read; every formatted getter below calls it once per
     * access.
     */
    val currency: Currency
        get() = Currency.fromCode(currencyStr)

    val formattedAmount: String
        get() = amount.asFormattedAmount(currency)

    val googlePayAmount: String
        get() = getGooglePayAmount(amount)

    /**
     * For a REFUNDED transaction whose formattedAmount is X, this yields "+ X", with the space
     * added by the helper below.
     */
    val formattedAmountWithSign: String
        get() = formattedAmountWithSign(formattedAmount)

    // Prefixes the formatted amount with "+" for refunds and recharges, "-" otherwise
    private fun formattedAmountWithSign(amount: String): String =
        "${if (isPositive()) "+" else "-"} $amount"

    /**
     * A null primaryAmount gives an empty string rather than a zero amount; the default of 0 still
     * formats as a zero value.
     */
    val formattedPrimaryAmount: String
        get() = primaryAmount?.let { amount ->
            amount.asFormattedAmount(currency)
        } ?: ""

    val formattedEPurseAmount: String
        get() = ePurseAmount?.let { amount ->
            amount.asFormattedAmount(currency)
        } ?: ""

    /**
     * When primaryAmount is null the formatted part is empty, so the result is just the sign and a
     * space, such as "- ".
     */
    val formattedPrimaryAmountWithSign: String
        get() = formattedAmountWithSign(formattedPrimaryAmount)

    val formattedEPurseAmountWithSign: String
        get() = formattedAmountWithSign(formattedEPurseAmount)

    val paymentChannel: PaymentChannel
        get() = PaymentChannel.fromChannelName(paymentChannelStr)

    val transactionStatus: TransactionStatus
        get() = TransactionStatus.fromStatusName(transactionStatusStr)

    val wasCharged: Boolean
        get() = transactionStatus.wasCharged

    val wasCompleted: Boolean
        get() = transactionStatus.wasCompleted

    val paymentMethod: PaymentMethod
        get() = PaymentMethod.fromServiceLabel(paymentMethodStr)

    /**
     * Any channel other than RECHARGE counts as negative unless the status is REFUNDED or
     * PARTIAL_REFUNDED. For example, PAYMENT with any other status gives false and a "-" sign.
     */
    fun isPositive(): Boolean =
        transactionStatus == TransactionStatus.REFUNDED ||
        transactionStatus == TransactionStatus.PARTIAL_REFUNDED ||
        paymentChannel == PaymentChannel.RECHARGE

    /**
     * Substring test on the raw method string; a null string makes the comparison null == true,
     * which is false.
     */
    fun isCombinedWithEPurse(): Boolean =
        paymentMethodStr?.contains("_COMBINED") == true

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NexiTransaction> {
            override fun createFromParcel(parcel: Parcel): NexiTransaction {
                // Reads mirror writeToParcel exactly. A flag int of 0 means the following Long was
                // not written, so it is not read. The !! reads rely on those properties being
                // non-null when written.
                return NexiTransaction(
                    transactionId = parcel.readLong(),
                    orderId = parcel.readLong(),
                    merchantName = parcel.readString()!!,
                    merchantId = parcel.readLong(),
                    storeName = parcel.readString()!!,
                    paymentCardId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    ePurseId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    ePurseIdRecharged = if (parcel.readInt() == 0) null else parcel.readLong(),
                    amount = parcel.readLong(),
                    primaryAmount = if (parcel.readInt() == 0) null else parcel.readLong(),
                    ePurseAmount = if (parcel.readInt() == 0) null else parcel.readLong(),
                    paymentMethodStr = parcel.readString(),
                    creationDateStr = parcel.readString()!!,
                    currencyStr = parcel.readString()!!,
                    paymentChannelStr = parcel.readString()!!,
                    transactionStatusStr = parcel.readString()!!
                )
            }

            // Used by the framework to size arrays of parcelled transactions; the slots start
            // null.
            override fun newArray(size: Int): Array<NexiTransaction?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeLong(transactionId)
            writeLong(orderId)
            writeString(merchantName)
            writeLong(merchantId)
            writeString(storeName)
            // Writes 0 alone for null, or 1 followed by the value; createFromParcel reads the flag
            // first to decide.
            if (paymentCardId == null) writeInt(0) else {
                writeInt(1)
                writeLong(paymentCardId)
            }
            if (ePurseId == null) writeInt(0) else {
                writeInt(1)
                writeLong(ePurseId)
            }
            if (ePurseIdRecharged == null) writeInt(0) else {
                writeInt(1)
                writeLong(ePurseIdRecharged)
            }
            writeLong(amount)
            if (primaryAmount == null) writeInt(0) else {
                writeInt(1)
                writeLong(primaryAmount)
            }
            if (ePurseAmount == null) writeInt(0) else {
                writeInt(1)
                writeLong(ePurseAmount)
            }
            // paymentMethodStr is the only nullable string, so its read in createFromParcel has no
            // !!.
            writeString(paymentMethodStr)
            writeString(creationDateStr)
            writeString(currencyStr)
            writeString(paymentChannelStr)
            writeString(transactionStatusStr)
        }
    }
}

/*
 * Holds a payment card that Gson reads from JSON and that Parcelize makes parcelable. The circuit
 * and display PAN are derived from the raw fields on each access, and identity rests on the card
 * id alone.
 */
package it.evroza.wallet.models.cards

import com.google.gson.annotations.SerializedName
import android.os.Parcelable
import it.evroza.wallet.utils.asFormattedPan
import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentCard(
    @SerializedName("paymentCardId")
    val paymentCardId: Long,
    @SerializedName("pan")
    val maskedPan: String,
    @SerializedName("cardExpirationDate")
    val expirationDate: String,
    @SerializedName("cardAlias")
    val cardAlias: String,
    @SerializedName("isDefault")
    val isDefault: Boolean,
    @SerializedName("isExpired")
    val isExpired: Boolean,
    @SerializedName("isExpiring")
    val isExpiring: Boolean,
    @SerializedName("circuit")
    private val circuitName: String,
): Parcelable {

    /**
     * Parsed from the private circuit string on every read.
     */
    val circuit: Circuit
        get() = Circuit.fromCircuitCode(circuitName)

    val formattedMaskedPan: String
        get() = maskedPan.asFormattedPan(circuit)

    // Cards are compared by their id only
    override fun equals(other: Any?): Boolean {
        // Replaces the data-class equality over all fields, so two cards with the same id but a
        // different alias compare equal.
        return other is PaymentCard && other.paymentCardId == paymentCardId
    }

    override fun hashCode(): Int {
        // toInt keeps the id's low 32 bits, so equal ids always hash alike, matching equals.
        return paymentCardId.toInt()
    }
}

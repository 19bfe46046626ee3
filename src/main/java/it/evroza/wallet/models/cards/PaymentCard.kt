package it.evroza.wallet.models.cards

import com.google.gson.annotations.SerializedName as c_2
import android.os.Parcelable
import it.evroza.wallet.utils.asFormattedPan
import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentCard(
    @c_2("paymentCardId")
    val paymentCardId: Long,
    @c_2("pan")
    val maskedPan: String,
    @c_2("cardExpirationDate")
    val expirationDate: String,
    @c_2("cardAlias")
    val cardAlias: String,
    @c_2("isDefault")
    val isDefault: Boolean,
    @c_2("isExpired")
    val isExpired: Boolean,
    @c_2("isExpiring")
    val isExpiring: Boolean,
    @c_2("circuit")
    private val circuitName: String,
): Parcelable {

    /**
     * Resolved from the raw circuit string on every access rather than stored.
     */
    val circuit: Circuit
        get() = Circuit.fromCircuitCode(circuitName)

    val formattedMaskedPan: String
        get() = maskedPan.asFormattedPan(circuit)

    // Cards are compared by their id only
    override fun equals(other: Any?): Boolean {
        // Two cards with the same id are equal even if alias, default or expiry flags differ.
        return other is PaymentCard && other.paymentCardId == paymentCardId
    }

    override fun hashCode(): Int {
        // Derived from the id alone to stay consistent with equals; toInt truncates, so distinct
        // ids may collide, which equals still separates.
        return paymentCardId.toInt()
    }
}

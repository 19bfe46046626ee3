/*
 * Gson-parsed reply returning the payment card produced when an enrollment ends.
 */
package it.evroza.wallet.models.cards.response

import com.google.gson.annotations.SerializedName as JsonName
import it.evroza.wallet.models.cards.PaymentCard

data class EndEnrollmentResp (
    @JsonName("paymentCard")
    val paymentCard: PaymentCard
)

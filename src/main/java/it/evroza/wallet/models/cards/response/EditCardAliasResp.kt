/*
 * Gson-parsed reply returning the payment card after its alias was edited.
 */
package it.evroza.wallet.models.cards.response

import com.google.gson.annotations.SerializedName as JsonName
import it.evroza.wallet.models.cards.PaymentCard

data class EditCardAliasResp(
    @JsonName("paymentCard")
    val paymentCard: PaymentCard
)

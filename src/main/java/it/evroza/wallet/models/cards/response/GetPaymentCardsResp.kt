/*
 * Gson-parsed list of payment cards read from the "cardList" key, without any pagination data.
 */
package it.evroza.wallet.models.cards.response

import com.google.gson.annotations.SerializedName as JsonName
import it.evroza.wallet.models.cards.PaymentCard

data class GetPaymentCardsResp(
    @JsonName("cardList")
    val cardList: List<PaymentCard>
)

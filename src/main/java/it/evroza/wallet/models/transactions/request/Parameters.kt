/*
 * Card-payment parameters for Google Pay, by default allowing only 3DS cryptogram authentication
 * and each Circuit that has a Google Pay code.
 */
package it.evroza.wallet.models.transactions.request

import com.google.gson.annotations.SerializedName
import it.evroza.wallet.models.cards.Circuit
import it.evroza.wallet.models.transactions.GooglePayAuthMethod

/**
 * Card networks follow Circuit's declaration order.
 */
data class Parameters(
    @SerializedName("allowedAuthMethods") val allowedAuthMethods: List<String> = listOf(
        GooglePayAuthMethod.CRYPTOGRAM_3DS.methodName
    ),
    @SerializedName("allowedCardNetworks") val allowedCardNetworks: List<String> = Circuit.entries
        .filter { it.googlePayCode != null }
        .map { it.googlePayCode ?: "" }
)

/*
 * Gson request body sending a username together with its new Firebase registration id.
 */
package it.evroza.wallet.models.auth.request

import com.google.gson.annotations.SerializedName

data class UpdateFirebaseTokenReq(
    @SerializedName("username") val username: String,
    @SerializedName("newFirebaseRegistrationId") val newFirebaseRegistrationId: String
)

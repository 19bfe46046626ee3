/*
 * Gson request body for renaming an existing e-purse; the new name goes under the JSON key
 * "newEPurseName".
 */
package it.evroza.wallet.models.cards.request

import com.google.gson.annotations.SerializedName as JsonName

data class ModifyEPurseReq(
    @JsonName("customerName")
    val customerName:String,
    @JsonName("username")
    val username:String,
    @JsonName("newEPurseName")
    val newName: String,
    @JsonName("ePurseId")
    val ePurseId: Long,
    @JsonName("merchantId")
    val merchantId: Long,
)

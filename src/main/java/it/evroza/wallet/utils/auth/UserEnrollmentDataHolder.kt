/*
 * Holds the enrollment flow's values as one shared mutable singleton, and clear resets every field
 * to an empty string.
 */
package it.evroza.wallet.utils.auth

import it.evroza.wallet.utils.DataHolder

/**
 * Last values for user request flow
 */
object UserEnrollmentDataHolder : DataHolder {
    var transactionId = ""
    var accessToken = ""
    var seed = ""
    var nonce = ""
    var username = ""
    override fun clear() {
        transactionId = ""
        accessToken = ""
        seed = ""
        nonce = ""
        username = ""
    }
}

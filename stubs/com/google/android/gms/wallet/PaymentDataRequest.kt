// Stand-in for Google Pay's PaymentDataRequest (play-services-wallet, not served): the request shown
// by the Google Pay sheet, held as its JSON.
package com.google.android.gms.wallet

class PaymentDataRequest private constructor(private val json: String) {
    fun toJson(): String = json

    companion object {
        @JvmStatic
        fun fromJson(json: String) = PaymentDataRequest(json)
    }
}

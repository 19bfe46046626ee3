// Stand-in for Google Pay's PaymentData (play-services-wallet, not served): the payment result the
// Google Pay sheet gives back, held as its JSON.
package wallet

class PaymentData private constructor(private val json: String) {
    fun toJson(): String = json

    companion object {
        @JvmStatic
        fun fromJson(json: String) = PaymentData(json)
    }
}

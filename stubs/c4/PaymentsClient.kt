// Stand-in for Google Pay's client side (play-services-wallet, not served), under the names the
// wallet code calls: n_2 the payments client, f_2 the is-ready-to-pay request, w_2 the Wallet entry
// with its options, b_2 the helper that shows the payment sheet and hands its outcome to the
// activity. There is no Google Pay here: it answers not ready, and the user cancels the sheet,
// unless a test's own call sets the payment the user picks (n_2.paymentResult).
package c4

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest

/** The payments client of one activity. */
class n_2 internal constructor(val activity: Activity, val options: w_2.a_2) {

    /** isReadyToPay: ready only while the user has a payment to pick. */
    fun r(request: f_2): Task<Boolean> = Tasks.forResult(paymentResult != null)

    /** loadPaymentData: the sheet gives the payment the user picks, or is cancelled. */
    fun s(request: PaymentDataRequest): Task<PaymentData> =
        paymentResult?.let { Tasks.forResult(it) } ?: Tasks.forCanceled()

    companion object {
        /** The payment the user picks in the sheet; null: the user cancels. */
        @JvmStatic
        var paymentResult: PaymentData? = null
    }
}

/** IsReadyToPayRequest, held as its JSON. */
class f_2 private constructor(val json: String) {
    companion object {
        @JvmStatic
        fun c(json: String) = f_2(json)
    }
}

/** Wallet: the payments client factory. */
object w_2 {
    /** WalletOptions: the Google Pay environment (1 production, 3 test). */
    class a_2 private constructor(val environment: Int) {
        class a_3 {
            private var environment = 3
            fun b(environment: Int) = apply { this.environment = environment }
            fun a() = a_2(environment)
        }
    }

    @JvmStatic
    fun a(activity: Activity, options: a_2) = n_2(activity, options)
}

/** AutoResolveHelper. */
object b_2 {
    private const val STATUS = "c4.status"

    /**
     * resolveTask: once the sheet's task ends, hands its outcome to the activity's onActivityResult
     * under [requestCode]: RESULT_OK with the payment data, RESULT_CANCELED, or 1 with a Status.
     */
    @JvmStatic
    fun <T> c(task: Task<T>, activity: Activity, requestCode: Int) {
        task.addOnCompleteListener { done ->
            val data = Intent()
            val resultCode = when {
                done.isCanceled -> Activity.RESULT_CANCELED
                done.isSuccessful -> Activity.RESULT_OK.also { (done.result as PaymentData).putIntoIntent(data) }
                else -> 1.also { data.putExtra(STATUS, Status(CommonStatusCodes.ERROR)) }
            }
            Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
                .apply { isAccessible = true }
                .invoke(activity, requestCode, resultCode, data)
        }
    }

    /** getStatusFromIntent. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun a(data: Intent?): Status? = data?.getParcelableExtra(STATUS)
}

// Stand-in for Google Pay's client side (play-services-wallet, not served), the members the wallet
// code calls: PaymentsClient, IsReadyToPayRequest, Wallet with its options, and AutoResolveHelper,
// which shows the payment sheet and hands its outcome to the activity. There is no Google Pay here:
// it answers not ready, and the user cancels the sheet, unless a test's own call sets the payment
// the user picks (PaymentsClient.paymentResult).
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** The payments client of one activity. */
class PaymentsClient internal constructor(val activity: Activity, val options: Wallet.WalletOptions) {

    /** Ready only while the user has a payment to pick. */
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(paymentResult != null)

    /** The sheet gives the payment the user picks, or is cancelled. */
    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> =
        paymentResult?.let { Tasks.forResult(it) } ?: Tasks.forCanceled()

    companion object {
        /** The payment the user picks in the sheet; null: the user cancels. */
        @JvmStatic
        var paymentResult: PaymentData? = null
    }
}

/** The is-ready-to-pay request, held as its JSON. */
class IsReadyToPayRequest private constructor(val json: String) {
    companion object {
        @JvmStatic
        fun fromJson(json: String) = IsReadyToPayRequest(json)
    }
}

/** The payments client factory. */
object Wallet {
    /** The Google Pay environment (1 production, 3 test). */
    class WalletOptions private constructor(val environment: Int) {
        class Builder {
            private var environment = 3
            fun setEnvironment(environment: Int) = apply { this.environment = environment }
            fun build() = WalletOptions(environment)
        }
    }

    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient(activity, options)
}

object AutoResolveHelper {
    private const val STATUS = "com.google.android.gms.wallet.AutoResolveHelper.status"

    /**
     * Once the sheet's task ends, hands its outcome to the activity's onActivityResult under
     * [requestCode]: RESULT_OK with the payment data, RESULT_CANCELED, or 1 with a Status.
     */
    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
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

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getStatusFromIntent(data: Intent?): Status? = data?.getParcelableExtra(STATUS)
}

/*
 * Starts four payment flows (a web page, EPurse, GPay and MIT card payment) and routes each
 * outcome to the caller's onSuccess or onError callback. The web flow loads a payment page in a
 * WalletWebView. When navigation reaches the end-transaction URL, it reports the result to the
 * backend through TransactionsCalls.endPayment. The GPay flow stores its callbacks in static
 * GPaySession slots before starting the payment, so a later call replaces them. The EPurse and MIT
 * flows hand off directly to TransactionsCalls with ApiManager.
 */
package it.evroza.wallet.payment

import android.app.Activity
import android.content.Context
import android.util.Log
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.PaymentCard
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.GPayEnvironment
import it.evroza.wallet.models.transactions.NexiTransaction
import it.evroza.wallet.models.transactions.PaymentMethod
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.calls.TransactionsCalls
import it.evroza.wallet.networking.utils.GPaySession
import it.evroza.wallet.networking.utils.WalletConstants.KO
import it.evroza.wallet.networking.utils.WalletConstants.RESULT
import it.evroza.wallet.networking.utils.WalletConstants.TRANSACTION_RETURN_CONDITION
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.getUriQueryParameter
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.log.NexiLogger
import it.evroza.wallet.utils.view.WalletWebView
import it.evroza.wallet.utils.view.WebProcessType
import it.evroza.wallet.utils.view.WebViewUrlFactory

object PaymentExecutor {
    /**
     * Fails through ErrorLauncher when there is no view. Otherwise it builds the payment page URL
     * from the transaction id, payment method, combine flag and optional card id, then loads it
     * with a cookie set. The purse plays no part in the page and is only forwarded to endPayment.
     */
    fun runBuildFlow(
        view: WalletWebView?,
        paymentMethod: PaymentMethod,
        combineWithEPurse: Boolean,
        transaction: NexiTransaction,
        card: PaymentCard? = null,
        purse: EPurse? = null,
        onSuccess: () -> Unit,
        onError: (NexiError) -> Unit
    ) {
        if (view == null)
            return ErrorLauncher.runNexiError(NexiError.INVALID_WEB_VIEW, onError)

        // Example: a return URL ending in /endTransaction?result=OK sends OK to endPayment. If
        // getUriQueryParameter yields null for result, KO is sent instead.
        view.startProcess(
            page = WebViewUrlFactory.buildPayment(
                context = view.context,
                transactionId = transaction.transactionId,
                paymentMethod = paymentMethod,
                combined = combineWithEPurse,
                cardId = card?.paymentCardId
            ),
            process = WebProcessType.URL,
            setCookie = true,
            returnCondition = { it.contains(TRANSACTION_RETURN_CONDITION) },
            onReturnUrl = {
                TransactionsCalls.endPayment(
                    apiManager = ApiManager,
                    context = view.context,
                    result = it.getUriQueryParameter(RESULT) ?: KO,
                    transactionId = transaction.transactionId,
                    purse = purse,
                    onSuccess = onSuccess,
                    onError = onError
                )
            },
            onError = onError
        )
    }

    /**
     * Hands the transaction and purse straight to TransactionsCalls.payEPurse, with no input
     * checks at this level.
     */
    fun runEPurseFlow(
        context: Context,
        transaction: NexiTransaction,
        ePurse: EPurse,
        onSuccess: () -> Unit,
        onError: (NexiError) -> Unit
    ) = TransactionsCalls.payEPurse(
        apiManager = ApiManager,
        context = context,
        transaction = transaction,
        purse = ePurse,
        onSuccess = onSuccess,
        onError = onError
    )

    /**
     * Checks inputs in a fixed order and reports the first failure directly through onError rather
     * than ErrorLauncher. The order is: missing activity, missing session, blank name, then a
     * combined payment without a positive purse amount.
     */
    fun runGPayFlow(
        activity: Activity?,
        transaction: NexiTransaction,
        session: GPaySession?,
        name: String?,
        shouldCombineWithEPurse: Boolean,
        ePurseAmount: Long?,
        onSuccess: () -> Unit,
        onError: (NexiError) -> Unit
    ) {
        if (activity == null) return onError.invoke(NexiError.INVALID_ACTIVITY)
        if (session == null) return onError.invoke(NexiError.INVALID_GPAY_SESSION)
        if (name.isNullOrBlank()) return onError.invoke(NexiError.INVALID_NAME)
        // When combining is on, a null or non-positive purse amount is rejected here. This
        // guarantees the non-null assertion in the amount calculation below cannot throw.
        if (shouldCombineWithEPurse && (ePurseAmount ?: 0L) <= 0L) return onError.invoke(NexiError.INVALID_PAYMENT_METHOD)

        // In TEST, the success callback ignores the payment data and reports success without any
        // backend call. In PROD, it forwards the data to payGPay together with the combined flag.
        when (session.gPayEnvironment) {
            GPayEnvironment.TEST -> GPaySession.onGPaySuccess = { _ ->
                NexiLogger.log(TAG, "GPay TEST: Mock Payment Data to BE", Log.INFO)
                onSuccess()
            }
            GPayEnvironment.PROD -> GPaySession.onGPaySuccess = { paymentData ->
                NexiLogger.log(TAG, "Send Payment Data to BE", Log.INFO)
                TransactionsCalls.payGPay(
                    apiManager = ApiManager,
                    context = activity,
                    transaction = transaction,
                    paymentData = paymentData,
                    isCombined = shouldCombineWithEPurse,
                    onSuccess = onSuccess,
                    onError = onError
                )
            }
        }
        // Both callbacks are set before startPayment so that any result delivered afterwards finds
        // them. A second flow started before the first one finishes overwrites them.
        GPaySession.onGPayError = onError

        // When combined, the purse covers part of the total. For example, a transaction amount of
        // 5000 with an ePurseAmount of 1500 asks GPay for 3500.
        session.startPayment(
            activity = activity,
            merchantName = name,
            paymentAmount = if (shouldCombineWithEPurse) (transaction.amount - ePurseAmount!!) else transaction.amount,
            currency = transaction.currency
        )
    }

    /**
     * Requires a card and fails with INVALID_PAYMENT_METHOD through ErrorLauncher when it is null.
     * Otherwise it charges the card through payMIT, passing isCombined through unchanged.
     */
    fun runMITFlow(
        context: Context,
        transaction: NexiTransaction,
        card: PaymentCard?,
        isCombined: Boolean,
        onSuccess: () -> Unit,
        onError: (NexiError) -> Unit
    ) {
        if (card == null) return ErrorLauncher.runNexiError(NexiError.INVALID_PAYMENT_METHOD, onError)

        TransactionsCalls.payMIT(
            apiManager = ApiManager,
            context = context,
            transaction = transaction,
            paymentCard = card,
            isCombined = isCombined,
            onSuccess = onSuccess,
            onError = onError
        )
    }
}

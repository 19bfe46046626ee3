package it.evroza.wallet.extensions

import android.app.Activity
import android.content.Context
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.PaymentCard
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.NexiTransaction
import it.evroza.wallet.models.transactions.PaymentChannel
import it.evroza.wallet.models.transactions.PaymentMethod
import it.evroza.wallet.models.transactions.TransactionsFilter
import it.evroza.wallet.models.transactions.pagination.PaginationIn
import it.evroza.wallet.models.transactions.pagination.PaginationOut
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.calls.TransactionsCalls
import it.evroza.wallet.networking.utils.GPaySession
import it.evroza.wallet.payment.PaymentManager
import it.evroza.wallet.state.AuthLevel
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.view.WalletWebView

/**
 * Declares public functions extending functionalities of [NexiWallet] for transactions tasks
 */
object TransactionsExtension {

    /**
     * GET the pending transaction if exist.
     *
     * @param context The context of the calling app
     * @param onSuccess The successful callback
     * @param onError The failure callback
     */
    fun NexiWallet.getPendingTransaction(
        context: Context,
        onSuccess: (transaction: NexiTransaction) -> Unit,
        onError: (error: NexiError?) -> Unit
    ) {

        // The call proceeds only in the AUTHENTICATED state. When the state is not ready,
        // checkReadyOrNull returns null and the function exits, and onError is passed along so the
        // caller can be told why.
        stateManager.checkReadyOrNull(
            context,
            setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        ) ?: return

        TransactionsCalls.getPendingTransaction(ApiManager, context, onSuccess, onError)
    }

    /**
     * GET transaction by transaction type and paged.
     *
     * @param context The context of the calling app
     * @param filter The filter for the transactions search
     * @param pagination The pagination parameters
     * @param onSuccess The successful callback (returns paginated transactions list and
     * the next page cursor)
     * @param onError The failure callback
     */
    fun NexiWallet.getTransactions(
        context: Context,
        filter: TransactionsFilter,
        pagination: PaginationIn,
        onSuccess: (transactions: List<NexiTransaction>, pagination: PaginationOut) -> Unit,
        onError: (error: NexiError?) -> Unit
    ) {

        stateManager.checkReadyOrNull(
            context,
            setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        ) ?: return

        TransactionsCalls.getTransactions(ApiManager, context, filter, pagination, onSuccess, onError)
    }

    /**
     * Complete the payment for the selected transaction
     *
     * @param context The context of the calling app
     * @param activity (optional) The activity needed for 3DS and Google Pay
     * @param webView (optional) The webView to be used instead of loading an internal view for
     * 3DS when using a [PaymentMethod] not tokenized (ie. [PaymentMethod]=CARD)
     * @param transaction The transaction for which we want to generate the payment
     * @param paymentMethod The selected payment method for this payment
     * @param googlePaySession (optional) The Google Pay session object (required with [paymentMethod]=GOOGLE_PAY)
     * @param googlePayMerchantDisplayName (optional) The Merchant display name (required with [paymentMethod]=GOOGLE_PAY)
     * @param combineWithEPurse Whether enabling the mixed payment between the selected [paymentMethod] and
     * the [EPurse] of the pending transaction according to the transaction's allowed payment methods
     * @param card (optional) The selected credit card for such a payment method (required with [paymentMethod]=CARD)
     * @param onSuccess The successful callback
     * @param onError The failure callback
     */
    fun NexiWallet.pay(
        context: Context,
        activity: Activity? = null,
        webView: WalletWebView? = null,
        transaction: NexiTransaction,
        paymentMethod: PaymentMethod,
        googlePaySession: GPaySession? = null,
        googlePayMerchantDisplayName: String? = null,
        combineWithEPurse: Boolean = false,
        card: PaymentCard? = null,
        onSuccess: () -> Unit,
        onError: (error: NexiError?) -> Unit
    ) {

        stateManager.checkReadyOrNull(
            context,
            setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        ) ?: return

        // The method must be usable on the PAYMENT channel. The returned error callback ends the
        // function, so later checks never run after a failure.
        if(!paymentMethod.isCompatibleWithChannel(PaymentChannel.PAYMENT))
            return ErrorLauncher.runNexiError(NexiError.INVALID_PAYMENT_METHOD, onError)

        // Combining with the EPurse is refused for methods that cannot be combined, before any
        // payment starts, and reports the same INVALID_PAYMENT_METHOD error as an incompatible
        // channel.
        if(combineWithEPurse && !paymentMethod.isCombinableWithEPurse)
            return ErrorLauncher.runNexiError(NexiError.INVALID_PAYMENT_METHOD, onError)

        // A CARD payment has nothing to charge without a card, so a missing card is rejected here
        // rather than left to fail inside the payment flow. Google Pay arguments are not checked
        // at this point.
        if(paymentMethod == PaymentMethod.CARD && card == null)
            return ErrorLauncher.runNexiError(NexiError.INVALID_PAYMENT_METHOD, onError)

        // With the EPurse enabled, the combined flow splits the payment between the EPurse and the
        // selected method. Otherwise pay runs the single-method flow, with the EPurse argument
        // passed as null.
        if(combineWithEPurse)
            PaymentManager.payCombined(
                context,
                activity,
                webView,
                transaction,
                paymentMethod,
                card,
                googlePaySession,
                googlePayMerchantDisplayName,
                onSuccess,
                onError
            )
        else
            PaymentManager.pay(
                context, activity, webView, transaction, paymentMethod, false,
                null, card, googlePaySession, googlePayMerchantDisplayName, null,
                onSuccess, onError
            )
    }

    /**
     * Create the transaction for recharging the selected [EPurse] with the passed [amount]
     * and complete the payment for such new transaction
     *
     * @param context The context of the calling app
     * @param activity (optional) The activity needed for 3DS and Google Pay
     * @param webView (optional) The webView to be used instead of loading an internal view for
     * 3DS when using a [PaymentMethod] not tokenized (ie. [PaymentMethod]=CARD)
     * @param ePurse The [EPurse] we want to recharge
     * @param amount The recharging amount in cents (ie. 100 => 1.00 €)
     * @param paymentMethod The selected payment method for this payment
     * @param card (optional) The selected credit card for such a payment method (required with [paymentMethod]=CARD)
     * @param googlePaySession (optional) The Google Pay session object (required with [paymentMethod]=GOOGLE_PAY)
     * @param googlePayMerchantDisplayName (optional) The Merchant display name (required with [paymentMethod]=GOOGLE_PAY)
     * @param onSuccess The successful callback
     * @param onError The failure callback
     */
    fun NexiWallet.rechargeEPurse(
        context: Context,
        activity: Activity? = null,
        webView: WalletWebView?,
        ePurse: EPurse,
        amount: Long,
        paymentMethod: PaymentMethod,
        card: PaymentCard? = null,
        googlePaySession: GPaySession? = null,
        googlePayMerchantDisplayName: String? = null,
        onSuccess: () -> Unit,
        onError: (error: NexiError?) -> Unit
    ) {

        stateManager.checkReadyOrNull(
            context,
            setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        ) ?: return

        // Recharging checks the method against the RECHARGE channel, not PAYMENT, so a method
        // valid for paying may still be refused here.
        if(!paymentMethod.isCompatibleWithChannel(PaymentChannel.RECHARGE))
            return ErrorLauncher.runNexiError(NexiError.INVALID_PAYMENT_METHOD, onError)

        if(paymentMethod == PaymentMethod.CARD && card == null)
            return ErrorLauncher.runNexiError(NexiError.INVALID_PAYMENT_METHOD, onError)

        // Amounts are in cents, so 1 is the smallest valid recharge (0.01 €). Zero and negative
        // values are rejected before any transaction is created.
        if(amount <= 0)
            return ErrorLauncher.runNexiError(NexiError.INVALID_AMOUNT, onError)

        // Only after the amount and method checks pass is a transaction created. Its id is then
        // used to fetch the full transaction, and only that fetched transaction is paid, so the
        // payment cannot start before both calls have succeeded. Any failure along the chain goes
        // to the same onError, and no payment is attempted.
        TransactionsCalls.createPayment(
            ApiManager, context, amount, ePurse,
            { transactionId ->

                TransactionsCalls.getTransaction(ApiManager, context, transactionId,
                    { transaction ->

                        PaymentManager.pay(
                            context, activity, webView, transaction, paymentMethod, false,
                            null, card, googlePaySession, googlePayMerchantDisplayName, ePurse,
                            onSuccess, onError
                        )
                    }, onError)
            }, onError
        )
    }
}

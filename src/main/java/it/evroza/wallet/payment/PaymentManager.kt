/*
 * Routes a wallet payment to one of PaymentExecutor's flows, chosen by the flow the PaymentMethod
 * needs, and looks up the merchant's ePurse when that flow or a combined payment requires it. pay
 * switches on neededPaymentFlow. Its CONFIG case defers to the flow configured for the
 * transaction's channel, and an unmatched flow ends in a NexiError handed with onError to
 * ErrorLauncher. payCombined first fetches the ePurse, then either pays entirely from it or calls
 * pay with isCombined set and the ePurse balance as ePurseAmount. Results reach callers only
 * through the onSuccess and onError callbacks.
 */
package it.evroza.wallet.payment

import android.app.Activity
import android.content.Context
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.extensions.CardsExtension
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.EPursesFilter
import it.evroza.wallet.models.cards.PaymentCard
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.NexiTransaction
import it.evroza.wallet.models.transactions.PaymentFlow
import it.evroza.wallet.models.transactions.PaymentMethod
import it.evroza.wallet.models.transactions.pagination.PaginationIn
import it.evroza.wallet.networking.utils.GPaySession
import it.evroza.wallet.utils.Configurations
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.view.WalletWebView

internal object PaymentManager {

    /**
     * Fetches ePurses filtered by merchantId and hands only the first one to onSuccess. An empty
     * result becomes EPURSE_NOT_FOUND via ErrorLauncher, while a failure of the fetch itself goes
     * straight to onError.
     */
    private fun getEPurseByMerchantId(
        context: Context,
        merchantId: Long,
        onSuccess: (EPurse) -> Unit,
        onError: (NexiError?) -> Unit,
    ) {
        with(CardsExtension) {
            NexiWallet.getEPurses(
                context = context,
                filter = EPursesFilter(merchantId = merchantId),
                pagination = PaginationIn(1, 0),
                onSuccess = { ePurses, _ ->
                    ePurses.firstOrNull()?.let(onSuccess) ?: ErrorLauncher.runNexiError(
                        nexiError = NexiError.EPURSE_NOT_FOUND,
                        onError = onError
                    )
                },
                onError = onError
            )
        }
    }

    /**
     * Dispatches on paymentMethod.neededPaymentFlow, and each flow reads only the arguments it
     * needs: GPAY uses activity, session, gPayDisplayName and ePurseAmount, while BUILD uses the
     * web view, card and purse, so the remaining arguments are ignored for that flow.
     */
    fun pay(
        context: Context,
        activity: Activity?,
        paymentWebView: WalletWebView?,
        transaction: NexiTransaction,
        paymentMethod: PaymentMethod,
        isCombined: Boolean,
        ePurseAmount: Long?,
        card: PaymentCard?,
        session: GPaySession?,
        gPayDisplayName: String?,
        purse: EPurse?,
        onSuccess: () -> Unit,
        onError: (NexiError?) -> Unit
    ) {
        when (paymentMethod.neededPaymentFlow) {
            PaymentFlow.BUILD -> PaymentExecutor.runBuildFlow(
                view = paymentWebView,
                paymentMethod = paymentMethod,
                combineWithEPurse = isCombined,
                transaction = transaction,
                card = card,
                purse = purse,
                onSuccess = onSuccess,
                onError = onError
            )
            PaymentFlow.MIT -> PaymentExecutor.runMITFlow(
                context = context,
                transaction = transaction,
                card = card,
                isCombined = isCombined,
                onSuccess = onSuccess,
                onError = onError
            )
            PaymentFlow.GPAY -> PaymentExecutor.runGPayFlow(
                activity = activity,
                transaction = transaction,
                session = session,
                name = gPayDisplayName,
                shouldCombineWithEPurse = isCombined,
                ePurseAmount = ePurseAmount,
                onSuccess = onSuccess,
                onError = onError
            )
            // CONFIG takes the flow from Configurations for transaction.paymentChannel and accepts
            // only BUILD and MIT there, so a channel mapped to GPAY, EPURSE or any other value
            // ends in INVALID_PAYMENT_CONFIGURATION.
            PaymentFlow.CONFIG -> when (Configurations.getPaymentFlowForChannel(transaction.paymentChannel)) {

                PaymentFlow.BUILD -> PaymentExecutor.runBuildFlow(
                    view = paymentWebView,
                    paymentMethod = paymentMethod,
                    combineWithEPurse = isCombined,
                    transaction = transaction,
                    card = card,
                    purse = purse,
                    onSuccess = onSuccess,
                    onError = onError
                )
                PaymentFlow.MIT -> PaymentExecutor.runMITFlow(
                    context = context,
                    transaction = transaction,
                    card = card,
                    isCombined = isCombined,
                    onSuccess = onSuccess,
                    onError = onError
                )
                else -> ErrorLauncher.runNexiError(
                    nexiError = NexiError.INVALID_PAYMENT_CONFIGURATION,
                    onError = onError
                )
            }
            // The purse argument is not used in this branch; the ePurse is looked up again by the
            // transaction's merchantId, and the ePurse flow starts only once that lookup succeeds.
            PaymentFlow.EPURSE -> {
                getEPurseByMerchantId(
                    context = context,
                    merchantId = transaction.merchantId,
                    onSuccess = {
                        PaymentExecutor.runEPurseFlow(
                            context = context,
                            transaction = transaction,
                            ePurse = it,
                            onSuccess = onSuccess,
                            onError = onError
                        )
                    },
                    onError = onError
                )
            }
            else -> {
                // Any other PaymentFlow value is reported as INVALID_PAYMENT_METHOD.
                ErrorLauncher.runNexiError(
                    nexiError = NexiError.INVALID_PAYMENT_METHOD,
                    onError = onError
                )
            }
        }
    }

    /**
     * Pays from the merchant's ePurse and tops up with paymentMethod when the balance is short.
     * The ePurse lookup must succeed first; if it fails, its error goes to onError and no payment
     * flow is started.
     */
    fun payCombined(
        context: Context,
        activity: Activity?,
        paymentWebView: WalletWebView?,
        transaction: NexiTransaction,
        paymentMethod: PaymentMethod,
        paymentCard: PaymentCard?,
        gPaySession: GPaySession?,
        gPayDisplayName: String?,
        onSuccess: () -> Unit,
        onError: (NexiError?) -> Unit
    ) {
        getEPurseByMerchantId(context = context,
            merchantId = transaction.merchantId,
            onSuccess = { ePurse ->
                // The ePurse covers the whole amount, otherwise the remainder goes through the chosen method
                if (ePurse.amount >= transaction.amount) {
                    PaymentExecutor.runEPurseFlow(context, transaction, ePurse, onSuccess, onError)
                } else {
                    // For example, a balance of 500 against an amount of 1200 calls pay with
                    // isCombined true and ePurseAmount 500, whereas a balance of 1200 or more
                    // would have paid everything from the ePurse above. purse stays null here.
                    pay(
                        context = context,
                        activity = activity,
                        paymentWebView = paymentWebView,
                        transaction = transaction,
                        paymentMethod = paymentMethod,
                        isCombined = true,
                        ePurseAmount = ePurse.amount,
                        card = paymentCard,
                        session = gPaySession,
                        gPayDisplayName = gPayDisplayName,
                        purse = null,
                        onSuccess = onSuccess,
                        onError = onError
                    )
                }
            },
            onError = onError
        )
    }

}

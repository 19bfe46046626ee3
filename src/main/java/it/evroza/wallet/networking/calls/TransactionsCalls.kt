/*
 * Turns wallet transaction requests into calls on the protected API and maps their outcomes to
 * NexiError values. Every method reads the username (through the given Context) and customer name
 * from NexiWallet.stateManager and combines them with its own arguments into a request object. It
 * then hands the call to NetworkManager.callApi with three handlers: one for a parsed body that
 * may be null, one for an HTTP error carrying a ServiceError, and one for a transport failure that
 * is passed straight to onError. Reading methods fetch lists, single items or the pending payment,
 * while createPayment, endPayment and the pay methods create or settle payments.
 */
package it.evroza.wallet.networking.calls

import android.content.Context
import com.google.gson.Gson
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.PaymentCard
import it.evroza.wallet.models.cards.request.CreatePaymentReq
import it.evroza.wallet.models.cards.request.PayEPurseReq
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.NexiTransaction
import it.evroza.wallet.models.transactions.PaymentChannel
import it.evroza.wallet.models.transactions.PaymentMethod
import it.evroza.wallet.models.transactions.TransactionsFilter
import it.evroza.wallet.models.transactions.pagination.PaginationIn
import it.evroza.wallet.models.transactions.pagination.PaginationOut
import it.evroza.wallet.models.transactions.request.EndPaymentReq
import it.evroza.wallet.models.transactions.request.GetTransactionReq
import it.evroza.wallet.models.transactions.request.GetTransactionsReq
import it.evroza.wallet.models.transactions.request.PayGPayReq
import it.evroza.wallet.models.transactions.request.PayMITReq
import it.evroza.wallet.models.transactions.request.PaymentDataReq
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.asDateString
import it.evroza.wallet.utils.isInside
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.validation.ValidationConstants
import com.google.android.gms.wallet.PaymentData

/**
 * Wraps the wallet's transaction endpoints as calls on an ApiManager; each one reports through
 * exactly one of its two callbacks, and input checks fail locally without a network call.
 */
internal object TransactionsCalls {

    /**
     * Pages through transactions that match a filter, passing the list and the server's pagination
     * to onSuccess.
     */
    fun getTransactions(
        apiManager: ApiManager,
        context: Context,
        filter: TransactionsFilter,
        pagination: PaginationIn,
        onSuccess: (transactionsList: List<NexiTransaction>, paginationOut: PaginationOut) -> Unit,
        onError: (NexiError) -> Unit
    ): Unit = with(apiManager) {
        // Both checks report INVALID_PAGINATION before any request is built: a pageLength outside
        // PAGE_SIZE_RANGE, or a pageNumber of -1, fails here.
        if(!isInside(pagination.pageLength, ValidationConstants.PAGE_SIZE_RANGE))
            ErrorLauncher.runNexiError(NexiError.INVALID_PAGINATION, onError)
        else if(pagination.pageNumber < 0)
            ErrorLauncher.runNexiError(NexiError.INVALID_PAGINATION, onError)
        else {
            // Card ids are sent only when paymentMethods includes CARD, and e-purse ids only when
            // it includes EPURSE; otherwise the field is null. A null entry in a list becomes 0
            // for an id or "" for a state or channel name, so list lengths are kept.
            val call = protectedApi.getTransactions(
                GetTransactionsReq(
                    pagination,
                    filter.dateFrom.asDateString(),
                    filter.dateTo.asDateString(),
                    NexiWallet.stateManager.customerName,
                    NexiWallet.stateManager.getUsername(context),
                    filter.minAmount,
                    filter.maxAmount,
                    filter.currency?.code,
                    filter.filteredPaymentMethods,
                    if(filter.paymentMethods?.contains(PaymentMethod.CARD) == true)
                        filter.paymentCards?.map { it?.paymentCardId ?: 0 }
                    else null,
                    if(filter.paymentMethods?.contains(PaymentMethod.EPURSE) == true)
                        filter.ePurses?.map { it?.ePurseId ?: 0 }
                    else null,
                    filter.transactionStates?.map { it?.statusName ?: "" },
                    filter.paymentChannels?.map { it?.channelName ?: "" }
                )
            )
            // A null body still succeeds, with an empty list and a PaginationOut that echoes the
            // input pagination with -1 in both counts.
            NetworkManager.callApi(
                call,
                onSuccess = {
                    onSuccess(
                        it?.transactionList ?: emptyList(),
                        it?.paginationOut ?: PaginationOut(pagination, -1, -1)
                    )
                },
                onHttpError = { _, _: ServiceError ->
                    ErrorLauncher.runNexiError(NexiError.RETRIEVE_ERROR, onError)
                },
                onFailure = onError
            )
        }
    }

    /**
     * Fetches one transaction by id.
     */
    fun getTransaction(
        apiManager: ApiManager,
        context: Context,
        transactionId: Long,
        onSuccess: (transaction: NexiTransaction) -> Unit,
        onError: (NexiError) -> Unit
    ): Unit = with(apiManager) {
        // GetTransactionReq takes the username before the customer name, unlike
        // GetTransactionsReq, so each request's arguments follow its own constructor's order.
        val call = protectedApi.getTransaction(
            GetTransactionReq(
                transactionId,
                NexiWallet.stateManager.getUsername(context),
                NexiWallet.stateManager.customerName,
            )
        )

        // A null body or a body without a transaction is reported as RETRIEVE_ERROR, the same
        // error an HTTP failure produces.
        NetworkManager.callApi(
            call,
            onSuccess = {
                it?.transaction?.let {
                    onSuccess(it)
                } ?: ErrorLauncher.runNexiError(NexiError.RETRIEVE_ERROR, onError)
            },
            onHttpError = { _, _: ServiceError ->
                ErrorLauncher.runNexiError(NexiError.RETRIEVE_ERROR, onError)
            },
            onFailure = onError
        )
    }

    /**
     * Asks the server for the user's current pending payment, if there is one.
     */
    fun getPendingTransaction(
        apiManager: ApiManager,
        context: Context,
        onSuccess: (transaction: NexiTransaction) -> Unit,
        onError: (NexiError) -> Unit
    ): Unit = with(apiManager) {
        val call = protectedApi.getPendingTransaction(
            NexiWallet.stateManager.getUsername(context),
            NexiWallet.stateManager.customerName,
        )

        // An HTTP error gives RETRIEVE_ERROR rather than NO_PENDING_TRANSACTION, so callers can
        // tell a failed lookup from an empty one.
        NetworkManager.callApi(
            call,
            onSuccess = {
                it?.let {
                    // A pending transaction counts only with a non-negative id on the PAYMENT
                    // channel; a RECHARGE or an id of -1 reports NO_PENDING_TRANSACTION, and so
                    // does a null body.
                    if(it.transaction.transactionId > -1L && it.transaction.paymentChannel == PaymentChannel.PAYMENT)
                        onSuccess(it.transaction)
                    else ErrorLauncher.runNexiError(NexiError.NO_PENDING_TRANSACTION, onError)
                } ?: ErrorLauncher.runNexiError(NexiError.NO_PENDING_TRANSACTION, onError)
            },
            onHttpError = { _, _: ServiceError ->
                ErrorLauncher.runNexiError(NexiError.RETRIEVE_ERROR, onError)
            },
            onFailure = onError
        )
    }

    /**
     * When a customer reloads an e-purse, the app requests the API to create an incoming payment transaction.
     * [onSuccess] receives the id of the created transaction.
     */
    fun createPayment(
        apiManager: ApiManager,
        context: Context,
        amount: Long,
        ePurse: EPurse,
        onSuccess: (transactionId: Long) -> Unit,
        onError: (NexiError) -> Unit
    ): Unit = with(apiManager) {
        // The currency comes from the e-purse, not from the caller, and the channel is always
        // RECHARGE, which getPendingTransaction never reports as pending.
        val call = protectedApi.createPayment(
            CreatePaymentReq(
                NexiWallet.stateManager.customerName,
                NexiWallet.stateManager.getUsername(context),
                ePurse.currency.code,
                amount,
                PaymentChannel.RECHARGE.channelName,
                ePurse.ePurseId
            )
        )
        // A body without a transactionId counts as NOT_CREATED even though the HTTP call
        // succeeded.
        NetworkManager.callApi(
            call,
            onSuccess = {
                it?.transactionId?.let { onSuccess(it) }
                    ?: ErrorLauncher.runNexiError(NexiError.NOT_CREATED, onError)
            },
            onHttpError = { _, serviceError: ServiceError ->
                ErrorLauncher.runNexiError(
                    when(serviceError) {
                        // Only these two service errors get their own NexiError; every other
                        // ServiceError collapses to NOT_CREATED.
                        ServiceError.EPURSE_AMOUNT_EXCEEDS_LIMIT -> NexiError.EPURSE_AMOUNT_TOO_HIGH
                        ServiceError.NUMBER_OF_RECHARGES_EXCEEDS_LIMIT -> NexiError.EPURSE_TOO_MANY_RECHARGES
                        else -> NexiError.NOT_CREATED
                    }, onError
                )
            },
            onFailure = onError
        )
    }

    /**
     * Sends the final [result] of the payment with the given transaction id to the API.
     */
    fun endPayment(
        apiManager: ApiManager,
        context: Context,
        result: String,
        transactionId: Long,
        purse: EPurse? = null,
        onSuccess: () -> Unit,
        onError: (NexiError) -> Unit
    ): Unit = with(apiManager) {
        // When no purse is given, the e-purse id is sent as null.
        val req = EndPaymentReq(NexiWallet.stateManager.getUsername(context), NexiWallet.stateManager.customerName, transactionId, result, purse?.ePurseId)
        val call = protectedApi.endPayment(req)
        // Success needs operationResult.isPositive to be exactly true. A null body, a missing
        // operationResult or a false value all give PAYMENT_ERROR.
        NetworkManager.callApi(
            call,
            onSuccess = {
                if(it?.operationResult?.isPositive == true) {
                    onSuccess()
                } else ErrorLauncher.runNexiError(NexiError.PAYMENT_ERROR, onError)
            },
            onHttpError = { _, _: ServiceError -> ErrorLauncher.runNexiError(NexiError.PAYMENT_ERROR, onError) },
            onFailure = onError
        )
    }


    /**
     * Pays an existing transaction with a saved payment card, and reports success only on a
     * positive operationResult.
     */
    fun payMIT(
        apiManager: ApiManager,
        context: Context,
        transaction: NexiTransaction,
        paymentCard: PaymentCard,
        isCombined: Boolean,
        onSuccess: () -> Unit,
        onError: (NexiError) -> Unit
    ): Unit = with(apiManager) {
        // The method label is CARD's serviceLabel, with "_COMBINED" appended when isCombined is
        // true; otherwise the label is unchanged.
        val req = PayMITReq(
            NexiWallet.stateManager.getUsername(context),
            NexiWallet.stateManager.customerName,
            transaction.transactionId,
            PaymentMethod.CARD.serviceLabel + if(isCombined) "_COMBINED" else "",
            paymentCard.paymentCardId
        )
        val call = protectedApi.payMIT(req)
        NetworkManager.callApi(
            call,
            onSuccess = {
                if(it?.operationResult?.isPositive == true) {
                    onSuccess()
                } else ErrorLauncher.runNexiError(NexiError.PAYMENT_ERROR, onError)
            },
            onHttpError = { _, _: ServiceError -> ErrorLauncher.runNexiError(NexiError.PAYMENT_ERROR, onError) },
            onFailure = onError
        )
    }


    /**
     * Pays a transaction from an e-purse after local checks. Only the first failing check is
     * reported, so a purse with the wrong currency and too little money yields
     * INCOMPATIBLE_CURRENCY.
     */
    fun payEPurse(
        apiManager: ApiManager,
        context: Context,
        transaction: NexiTransaction,
        purse: EPurse?,
        onSuccess: () -> Unit,
        onError: (NexiError) -> Unit
    ): Unit = with(apiManager) {
        // Checks
        if (purse == null)
            ErrorLauncher.runNexiError(NexiError.INVALID_PAYMENT_METHOD, onError)
        else if (transaction.currency != purse.currency)
            ErrorLauncher.runNexiError(NexiError.INCOMPATIBLE_CURRENCY, onError)
        else if (transaction.merchantId != purse.merchantId)
            ErrorLauncher.runNexiError(NexiError.EPURSE_MERCHANT_MISMATCH, onError)
        else if (transaction.amount > purse.amount)
            // The comparison is strict, so an amount equal to the balance passes. For example, 500
            // against a balance of 500 is sent, while 501 gives INSUFFICIENT_FUNDS.
            ErrorLauncher.runNexiError(NexiError.INSUFFICIENT_FUNDS, onError)
        else { // No check errors
            val call = protectedApi.payEPurse(
                PayEPurseReq(
                    NexiWallet.stateManager.customerName,
                    NexiWallet.stateManager.getUsername(context),
                    purse.ePurseId,
                    purse.merchantId,
                    transaction.transactionId
                )
            )
            // Any successful HTTP response counts as paid here; the body is not checked for
            // operationResult as in payMIT and payGPay.
            NetworkManager.callApi(
                call,
                onSuccess = { onSuccess() },
                onHttpError = { _, _: ServiceError -> ErrorLauncher.runNexiError(NexiError.PAYMENT_ERROR, onError) },
                onFailure = onError
            )
        }
    }


    /**
     * Pays a transaction with Google Pay data, optionally as a combined payment, in the same way
     * as payMIT.
     */
    fun payGPay(
        apiManager: ApiManager,
        context: Context,
        transaction: NexiTransaction,
        paymentData: PaymentData,
        isCombined: Boolean,
        onSuccess: () -> Unit,
        onError: (NexiError) -> Unit
    ): Unit = with(apiManager) {
        // PaymentData.toJson() yields the Google Pay response as JSON, which Gson maps field by
        // field onto PaymentDataReq.
        val req = Gson().fromJson(paymentData.toJson(), PaymentDataReq::class.java)
        val call = protectedApi.payGPay(
            PayGPayReq(
                NexiWallet.stateManager.customerName,
                NexiWallet.stateManager.getUsername(context),
                transaction.transactionId,
                PaymentMethod.GOOGLE_PAY.serviceLabel + if(isCombined) "_COMBINED" else "",
                req!!
            )
        )
        // Errors here go straight to onError instead of through ErrorLauncher.runNexiError, unlike
        // the other methods. A non-positive or missing operationResult still gives PAYMENT_ERROR.
        NetworkManager.callApi(
            call,
            onSuccess = { if(it?.operationResult?.isPositive == true) onSuccess() else onError(NexiError.PAYMENT_ERROR) },
            onHttpError = { _, _: ServiceError -> onError(NexiError.PAYMENT_ERROR) },
            onFailure = onError
        )
    }
}

/*
 * Wraps the card and ePurse endpoints of protectedApi in asynchronous calls that report back only
 * through the onSuccess and onError lambdas, since each function returns Unit. Each function
 * combines its own arguments with the customer name and username read from NexiWallet.stateManager
 * into a request. It pairs a success handler and an HTTP error handler made for that endpoint, and
 * enqueues a callback built from them. The state manager is shared by all of them. startCall is
 * invoked just before enqueue, and endCall is invoked here only when enqueue itself throws.
 * Results arrive later through the callback, not before the function returns.
 */
package it.evroza.wallet.networking.calls

import android.content.Context
import android.util.Log

import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.EPursesFilter
import it.evroza.wallet.models.cards.PaymentCard
import it.evroza.wallet.models.cards.request.CreateEPurseReq
import it.evroza.wallet.models.cards.request.EditCardAliasReq
import it.evroza.wallet.models.cards.request.EndEnrollmentReq
import it.evroza.wallet.models.cards.request.GetEPursesReq
import it.evroza.wallet.models.cards.request.ModifyEPurseReq
import it.evroza.wallet.models.cards.request.RemoveEPurseReq
import it.evroza.wallet.models.cards.request.RemovePaymentCardReq
import it.evroza.wallet.models.cards.request.SetDefaultPaymentCardReq
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.Currency
import it.evroza.wallet.models.transactions.pagination.PaginationIn
import it.evroza.wallet.models.transactions.pagination.PaginationOut
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.log.NexiLogger

/**
 * Every call follows the same order. It validates inputs locally, builds the request from the
 * state manager's customer name and username, calls startCall, logs the URL at INFO level, and then
 * executes. Each failure reaches onError exactly once, either from ErrorLauncher, the callback, or
 * the catch block.
 */
internal object CardsCalls {

    // CREATE ePURSE
    fun createEPurse(
        apiManager: ApiManager,
        context: Context,
        name: String,
        merchantId: Long,
        currency: Currency,
        onSuccess: (EPurse) -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ): Unit = with(apiManager) {
        // The name check comes first, so a name of only whitespace, such as "  ", stops here with
        // INVALID_NAME even when the currency is also Currency.UNKNOWN. In that case the caller
        // sees only one error, never INVALID_CURRENCY.
        if (name.isBlank())
            ErrorLauncher.runNexiError(NexiError.INVALID_NAME, onError)
        else if (currency == Currency.UNKNOWN)
            // Currency.UNKNOWN is refused because its code would be sent as the currency.
            ErrorLauncher.runNexiError(NexiError.INVALID_CURRENCY, onError)
        else {
            // This runs only when the name is not blank and the currency is known. Both checks run
            // locally, so a bad input never costs a network round trip. CreateEPurseReq carries the
            // customer name and the username.
            protectedApi.createEPurse(
                CreateEPurseReq(
                    customerName = NexiWallet.stateManager.customerName,
                    username = NexiWallet.stateManager.getUsername(context),
                    name = name,
                    merchantId = merchantId,
                    currencyCode = currency.code
                )
            ).let { apiCall ->
                CreateEPurseResponseHandler(this, onSuccess, onError).let { success ->
                    CreateEPurseErrorHandler(onError).let { error ->
                        NexiWallet.stateManager.startCall()
                        // Reading the request URL does not send anything. Logging it before
                        // enqueue puts the URL in the log even when enqueue throws just below.
                        NexiLogger.log(NetworkManager.TAG, "Executing HTTP Request to " + apiCall.request().url, Log.INFO)
                        // enqueue returns at once and onSuccess or onError runs later through the
                        // callback, so code right after createEPurse must not assume the ePurse
                        // already exists. The callback also receives onError directly, next to the
                        // error handler.
                        try { apiCall.enqueue(CreateEPurseCallback(success, false, error, onError)) }
                        catch (e: Exception) {
                            // This failure log passes no Log level, unlike the INFO request log
                            // above, and it writes the whole stack trace as text.
                            NexiLogger.log(NetworkManager.TAG, e.message + " - " + e.stackTraceToString())
                            // endCall runs before onError, so the startCall made above gets its
                            // matching end on this path before the caller hears of the failure.
                            NexiWallet.stateManager.endCall()
                            onError(NexiError.DATA_FORMAT_ERROR)
                        }
                    }
                }
            }
        }
    }

    // DELETE ePURSE
    fun removeEPurse(
        apiManager: ApiManager,
        context: Context,
        ePurse: EPurse,
        onSuccess: () -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ): Unit = with(apiManager) {
        // Only a strictly positive amount is refused. With amount 0 the request is sent, and with
        // amount 1 onError gets EPURSE_NOT_EMPTY and nothing is sent. The amount checked is the
        // one held in the passed EPurse object, so a balance that changed on the server since it
        // was fetched is not seen here.
        if(ePurse.amount > 0L){
            ErrorLauncher.runNexiError(NexiError.EPURSE_NOT_EMPTY, onError)
        } else{
            // Only ePurseId and merchantId are taken from the EPurse, and its amount is not sent
            // with the request.
            protectedApi.removeEPurse(
                RemoveEPurseReq(
                    customerName = NexiWallet.stateManager.customerName,
                    username = NexiWallet.stateManager.getUsername(context),
                    ePurseId = ePurse.ePurseId,
                    merchantId = ePurse.merchantId
                )
            ).let { apiCall ->
                RemoveEPurseSuccessAdapter(onSuccess).let { success ->
                    RemoveEPurseErrorAdapter(onError).let { error ->
                        NexiWallet.stateManager.startCall()
                        NexiLogger.log(NetworkManager.TAG, "Executing HTTP Request to " + apiCall.request().url, Log.INFO)
                        // The same catch-all as createEPurse applies here. If enqueue throws,
                        // onError gets DATA_FORMAT_ERROR, whatever the real cause was.
                        try { apiCall.enqueue(RemoveEPurseCallback(success, false, error, onError)) }
                        catch (e: Exception) {
                            NexiLogger.log(NetworkManager.TAG, e.message + " - " + e.stackTraceToString())
                            NexiWallet.stateManager.endCall()
                            onError(NexiError.DATA_FORMAT_ERROR)
                        }
                    }
                }
            }
        }
    }

    // EDIT ePURSE
    fun modifyEPurse(
        apiManager: ApiManager,
        context: Context,
        ePurse: EPurse,
        newName: String,
        onSuccess: (EPurse) -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ): Unit = with(apiManager) {
        // The blank rule is the same as in createEPurse. newName is not compared with anything in
        // ePurse, so any non-blank name, even an unchanged one, goes to the server.
        if (newName.isBlank())
            ErrorLauncher.runNexiError(NexiError.INVALID_NAME, onError)
        else {
            // The purse is identified by the ePurseId and merchantId of the passed object. Inside
            // with(apiManager), the this given to ModifyEPurseSuccess below is the ApiManager.
            protectedApi.modifyEPurse(
                ModifyEPurseReq(
                    customerName = NexiWallet.stateManager.customerName,
                    username = NexiWallet.stateManager.getUsername(context),
                    newName = newName,
                    ePurseId = ePurse.ePurseId,
                    merchantId = ePurse.merchantId
                )
            ).let { apiCall ->
                ModifyEPurseSuccess(this, onSuccess, onError).let { success ->
                    ModifyEPurseHttpError(onError).let { error ->
                        NexiWallet.stateManager.startCall()
                        NexiLogger.log(NetworkManager.TAG, "Executing HTTP Request to " + apiCall.request().url, Log.INFO)
                        try { apiCall.enqueue(ModifyEPurseCallback(success, false, error, onError)) }
                        catch (e: Exception) {
                            NexiLogger.log(NetworkManager.TAG, e.message + " - " + e.stackTraceToString())
                            NexiWallet.stateManager.endCall()
                            onError(NexiError.DATA_FORMAT_ERROR)
                        }
                    }
                }
            }
        }
    }

    /**
     * Renames a payment card. A blank alias fails locally with INVALID_NAME. Otherwise only the
     * card's paymentCardId and the new alias are sent, together with the user fields from the
     * state manager.
     */
    fun editCardAlias(
        apiManager: ApiManager,
        context: Context,
        newCardAlias: String,
        paymentCard: PaymentCard,
        onSuccess: (PaymentCard) -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ): Unit = with(apiManager) {
        // An empty alias and one made only of spaces or tabs both count as blank here, so neither
        // produces a request.
        if (newCardAlias.isBlank())
            ErrorLauncher.runNexiError(NexiError.INVALID_NAME, onError)
        else {
            protectedApi.editCardAlias(
                EditCardAliasReq(
                    username = NexiWallet.stateManager.getUsername(context),
                    customerName = NexiWallet.stateManager.customerName,
                    newCardAlias = newCardAlias,
                    paymentCardId = paymentCard.paymentCardId
                )
            ).let { apiCall ->
                EditCardAliasResponseHandler(this, onSuccess, onError).let { success ->
                    EditCardAliasErrorHandler(onError).let { error ->
                        NexiWallet.stateManager.startCall()
                        NexiLogger.log(NetworkManager.TAG, "Executing HTTP Request to " + apiCall.request().url, Log.INFO)
                        try { apiCall.enqueue(EditCardAliasCallback(success, false, error, onError)) }
                        catch (e: Exception) {
                            NexiLogger.log(NetworkManager.TAG, e.message + " - " + e.stackTraceToString())
                            NexiWallet.stateManager.endCall()
                            onError(NexiError.DATA_FORMAT_ERROR)
                        }
                    }
                }
            }
        }
    }

    // GET ePURSES
    fun getEPurses(
        apiManager: ApiManager,
        context: Context,
        filter: EPursesFilter,
        pagination: PaginationIn,
        onSuccess: (List<EPurse>, PaginationOut) -> Unit,
        onError: (NexiError) -> Unit
    ): Unit = with(apiManager) {
        // No local check runs in this function. Every filter field and the pagination go into the
        // request as given, so a minAmount larger than maxAmount, for example, is left to the
        // server to judge. onSuccess and onError have no defaults here, so callers must supply
        // both.
        protectedApi.getEPurses(
            GetEPursesReq(
                paginationIn = pagination,
                customerName = NexiWallet.stateManager.customerName,
                username = NexiWallet.stateManager.getUsername(context),
                ePurseId = filter.ePurseId,
                merchantId = filter.merchantId,
                minAmount = filter.minAmount,
                maxAmount = filter.maxAmount
            )
        ).let { apiCall ->
            GetEPursesSuccess(onSuccess, pagination).let { success ->
                GetEPursesHttpError(onError).let { error ->
                    NexiWallet.stateManager.startCall()
                    // The same pagination object passed into the request was also handed to
                    // GetEPursesSuccess, and onSuccess later receives a PaginationOut alongside
                    // the list.
                    NexiLogger.log(NetworkManager.TAG, "Executing HTTP Request to " + apiCall.request().url, Log.INFO)
                    try { apiCall.enqueue(GetEPursesCallback(success, false, error, onError)) }
                    catch (e: Exception) {
                        NexiLogger.log(NetworkManager.TAG, e.message + " - " + e.stackTraceToString())
                            NexiWallet.stateManager.endCall()
                            onError(NexiError.DATA_FORMAT_ERROR)
                    }
                }
            }
        }
    }

    // GET PAYMENT CARDS
    fun getPaymentCards(
        apiManager: ApiManager,
        context: Context,
        onSuccess: (List<PaymentCard>) -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ): Unit = with(apiManager) {
        // Unlike the other functions, username and customerName go to protectedApi as two separate
        // arguments, not wrapped in a request object. With no caller input to check, nothing is
        // validated locally.
        protectedApi.getPaymentCards(
            username = NexiWallet.stateManager.getUsername(context),
            customerName = NexiWallet.stateManager.customerName
        ).let { apiCall ->
            GetPaymentCardsSuccess(onSuccess).let { success ->
                GetPaymentCardsHttpError(onError).let { error ->
                    NexiWallet.stateManager.startCall()
                    NexiLogger.log(NetworkManager.TAG, "Executing HTTP Request to " + apiCall.request().url, Log.INFO)
                    try { apiCall.enqueue(GetPaymentCardsCallback(success, false, error, onError)) }
                    catch (e: Exception) {
                        NexiLogger.log(NetworkManager.TAG, e.message + " - " + e.stackTraceToString())
                            NexiWallet.stateManager.endCall()
                            onError(NexiError.DATA_FORMAT_ERROR)
                    }
                }
            }
        }
    }

    /**
     * Removes a payment card with no local precondition, unlike removeEPurse, which refuses a
     * non-empty purse.
     */
    fun removePaymentCard(
        apiManager: ApiManager,
        context: Context,
        paymentCard: PaymentCard,
        onSuccess: () -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ): Unit = with(apiManager) {
        // Only paymentCard.paymentCardId is read from the card, so two PaymentCard objects with
        // the same id produce the same request.
        protectedApi.removePaymentCard(
            RemovePaymentCardReq(
                paymentCardId = paymentCard.paymentCardId,
                customerName = NexiWallet.stateManager.customerName,
                username = NexiWallet.stateManager.getUsername(context)
            )
        ).let { apiCall ->
            RemovePaymentCardSuccessAdapter(onSuccess).let { success ->
                RemovePaymentCardErrorAdapter(onError).let { error ->
                    NexiWallet.stateManager.startCall()
                    NexiLogger.log(NetworkManager.TAG, "Executing HTTP Request to " + apiCall.request().url, Log.INFO)
                    try { apiCall.enqueue(RemovePaymentCardCallback(success, false, error, onError)) }
                    catch (e: Exception) {
                        NexiLogger.log(NetworkManager.TAG, e.message + " - " + e.stackTraceToString())
                            NexiWallet.stateManager.endCall()
                            onError(NexiError.DATA_FORMAT_ERROR)
                    }
                }
            }
        }
    }

    /**
     * Marks a payment card as the default. Nothing is checked locally, and the request carries
     * only the card id plus the user fields.
     */
    fun setDefaultPaymentCard(
        apiManager: ApiManager,
        context: Context,
        paymentCard: PaymentCard,
        onSuccess: () -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ): Unit = with(apiManager) {
        // Only paymentCardId is read from the card. onSuccess takes no arguments, so callers learn
        // of the new default only through its id, which they already hold.
        protectedApi.setDefaultPaymentCard(
            SetDefaultPaymentCardReq(
                username = NexiWallet.stateManager.getUsername(context),
                customerName = NexiWallet.stateManager.customerName,
                paymentCardId = paymentCard.paymentCardId
            )
        ).let { apiCall ->
            SetDefaultPaymentCardSuccessAdapter(onSuccess).let { success ->
                SetDefaultPaymentCardErrorAdapter(onError).let { error ->
                    NexiWallet.stateManager.startCall()
                    NexiLogger.log(NetworkManager.TAG, "Executing HTTP Request to " + apiCall.request().url, Log.INFO)
                    try { apiCall.enqueue(SetDefaultPaymentCardCallback(success, false, error, onError)) }
                    catch (e: Exception) {
                        NexiLogger.log(NetworkManager.TAG, e.message + " - " + e.stackTraceToString())
                            NexiWallet.stateManager.endCall()
                            onError(NexiError.DATA_FORMAT_ERROR)
                    }
                }
            }
        }
    }

    /**
     * Finishes a card enrollment. Neither result nor cardAlias is checked locally, so a blank
     * alias is sent as is, unlike in editCardAlias. onSuccess takes a nullable PaymentCard, so
     * callers must handle null.
     */
    fun endEnrollment(
        apiManager: ApiManager,
        context: Context,
        result: String,
        paymentCardId: Long,
        cardAlias: String,
        onSuccess: (PaymentCard?) -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ): Unit = with(apiManager) {
        // The value passed as paymentCardId is what the server receives in the transactionId field
        // of EndEnrollmentReq. result is both sent in the request and given to
        // EndEnrollmentResponseHandler below.
        protectedApi.endEnrollment(
            EndEnrollmentReq(
                username = NexiWallet.stateManager.getUsername(context),
                customerName = NexiWallet.stateManager.customerName,
                transactionId = paymentCardId,
                cardAlias = cardAlias,
                result = result
            )
        ).let { apiCall ->
            EndEnrollmentResponseHandler(result, onSuccess, onError).let { success ->
                EndEnrollmentErrorHandler(onError).let { error ->
                    NexiWallet.stateManager.startCall()
                    // As everywhere in this object, the URL is logged at INFO after startCall and
                    // before enqueue.
                    NexiLogger.log(NetworkManager.TAG, "Executing HTTP Request to " + apiCall.request().url, Log.INFO)
                    // If enqueue throws, the error is reported as DATA_FORMAT_ERROR, the same as
                    // in every other call.
                    try { apiCall.enqueue(EndEnrollmentCallback(success, false, error, onError)) }
                    catch (e: Exception) {
                        NexiLogger.log(NetworkManager.TAG, e.message + " - " + e.stackTraceToString())
                            NexiWallet.stateManager.endCall()
                            onError(NexiError.DATA_FORMAT_ERROR)
                    }
                }
            }
        }
    }

}

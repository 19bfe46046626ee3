package it.evroza.wallet.networking.calls

import android.content.Context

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
import it.evroza.wallet.utils.getTAG
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.log.NexiLogger

/**
 * Every call follows the same order. It validates inputs locally, builds the request from the
 * state manager's customer name and username, calls startCall, logs the URL at level 4, and then
 * executes. Each failure reaches onError exactly once, either from ErrorLauncher, the callback, or
 * the catch block.
 */
internal object CardsCalls {

    // CREATE ePURSE
    fun ApiManager.createEPurse(
        context: Context,
        name: String,
        merchantId: Long,
        currency: Currency,
        onSuccess: (EPurse) -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ) {
        // A blank name, meaning empty or whitespace only, is checked before the currency. When
        // both are invalid, only INVALID_NAME is reported.
        if (name.isBlank())
            ErrorLauncher.runNexiError(NexiError.INVALID_NAME, onError)
        else if (currency == Currency.UNKNOWN)
            // Currency.UNKNOWN is refused because its code would be sent as currencyId.
            ErrorLauncher.runNexiError(NexiError.INVALID_CURRENCY, onError)
        else {
            // This runs only when the name is not blank and the currency is known. Both checks run
            // locally, so a bad input never costs a network round trip. CreateEPurseReq puts the
            // customer name in customerId and the username in password.
            protectedApi.createEPurse(
                CreateEPurseReq(
                    customerId = NexiWallet.getStateManager().getCustomerName(),
                    password = NexiWallet.getStateManager().getUsername(context),
                    name = name,
                    merchantId = merchantId,
                    currencyId = currency.code
                )
            ).let { apiCall ->
                CreateEPurseSuccess(this, onSuccess, onError).let { success ->
                    CreateEPurseError(onError).let { error ->
                        NexiWallet.getStateManager().startCall()
                        NexiLogger.log(NetworkManager.getTAG(), "Executing HTTP Request to " + apiCall.request().url(), 4)
                        // Any exception thrown while dispatching the request, not only a parse
                        // failure, reaches onError as DATA_FORMAT_ERROR. The request line is
                        // logged first, so the log shows which call failed.
                        try { apiCall.execute(CreateEPurseCallback(success, false, error, onError)) }
                        catch (e: Exception) {
                            NexiLogger.log(NetworkManager.getTAG(), e.message + " - " + e.stackTraceToString())
                            onError(NexiError.DATA_FORMAT_ERROR)
                        }
                    }
                }
            }
        }
    }

    // DELETE ePURSE
    fun ApiManager.removeEPurse(
        context: Context,
        ePurse: EPurse,
        onSuccess: () -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ) {
        // Only an ePurse with a zero or negative amount is sent for removal. For example, an
        // amount of 1 is rejected locally with EPURSE_NOT_EMPTY, and the server is never asked.
        if(ePurse.amount > 0L){
            ErrorLauncher.runNexiError(NexiError.EPURSE_NOT_EMPTY, onError)
        } else{
            protectedApi.removeEPurse(
                RemoveEPurseReq(
                    customerId = NexiWallet.getStateManager().getCustomerName(),
                    password = NexiWallet.getStateManager().getUsername(context),
                    ePurseId = ePurse.ePurseId,
                    merchantId = ePurse.merchantId
                )
            ).let { apiCall ->
                RemoveEPurseSuccess(onSuccess).let { success ->
                    RemoveEPurseError(onError).let { error ->
                        NexiWallet.getStateManager().startCall()
                        NexiLogger.log(NetworkManager.getTAG(), "Executing HTTP Request to " + apiCall.request().url(), 4)
                        // The same catch-all as createEPurse applies here. If execute throws,
                        // onError gets DATA_FORMAT_ERROR, whatever the real cause was.
                        try { apiCall.execute(RemoveEPurseCallback(success, false, error, onError)) }
                        catch (e: Exception) {
                            NexiLogger.log(NetworkManager.getTAG(), e.message + " - " + e.stackTraceToString())
                            onError(NexiError.DATA_FORMAT_ERROR)
                        }
                    }
                }
            }
        }
    }

    // EDIT ePURSE
    fun ApiManager.modifyEPurse(
        context: Context,
        ePurse: EPurse,
        newName: String,
        onSuccess: (EPurse) -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ) {
        // Only the new name is validated. The ePurse's id and merchantId are passed through
        // unchecked.
        if (newName.isBlank())
            ErrorLauncher.runNexiError(NexiError.INVALID_NAME, onError)
        else {
            protectedApi.modifyEPurse(
                ModifyEPurseReq(
                    customerId = NexiWallet.getStateManager().getCustomerName(),
                    password = NexiWallet.getStateManager().getUsername(context),
                    newEPurseName = newName,
                    ePurseId = ePurse.ePurseId,
                    merchantId = ePurse.merchantId
                )
            ).let { apiCall ->
                ModifyEPurseSuccess(this, onSuccess, onError).let { success ->
                    ModifyEPurseError(onError).let { error ->
                        NexiWallet.getStateManager().startCall()
                        NexiLogger.log(NetworkManager.getTAG(), "Executing HTTP Request to " + apiCall.request().url(), 4)
                        try { apiCall.execute(ModifyEPurseCallback(success, false, error, onError)) }
                        catch (e: Exception) {
                            NexiLogger.log(NetworkManager.getTAG(), e.message + " - " + e.stackTraceToString())
                            onError(NexiError.DATA_FORMAT_ERROR)
                        }
                    }
                }
            }
        }
    }

    fun ApiManager.editCardAlias(
        context: Context,
        newCardAlias: String,
        paymentCard: PaymentCard,
        onSuccess: (PaymentCard) -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ) {
        // A blank alias is reported as INVALID_NAME, the same error the ePurse name checks use.
        if (newCardAlias.isBlank())
            ErrorLauncher.runNexiError(NexiError.INVALID_NAME, onError)
        else {
            protectedApi.editCardAlias(
                EditCardAliasReq(
                    password = NexiWallet.getStateManager().getUsername(context),
                    customerId = NexiWallet.getStateManager().getCustomerName(),
                    cardAlias = newCardAlias,
                    paymentCardId = paymentCard.paymentCardId
                )
            ).let { apiCall ->
                EditCardAliasSuccess(this, onSuccess, onError).let { success ->
                    EditCardAliasError(onError).let { error ->
                        NexiWallet.getStateManager().startCall()
                        NexiLogger.log(NetworkManager.getTAG(), "Executing HTTP Request to " + apiCall.request().url(), 4)
                        try { apiCall.execute(EditCardAliasCallback(success, false, error, onError)) }
                        catch (e: Exception) {
                            NexiLogger.log(NetworkManager.getTAG(), e.message + " - " + e.stackTraceToString())
                            onError(NexiError.DATA_FORMAT_ERROR)
                        }
                    }
                }
            }
        }
    }

    // GET ePURSES
    fun ApiManager.getEPurses(
        context: Context,
        filter: EPursesFilter,
        pagination: PaginationIn,
        onSuccess: (List<EPurse>, PaginationOut) -> Unit,
        onError: (NexiError) -> Unit
    ) {
        // This call has no local validation, and every filter field is passed through unchanged.
        // The incoming pagination is also handed to GetEPursesSuccess together with onSuccess.
        protectedApi.getEPurses(
            GetEPursesReq(
                pagination = pagination,
                customerId = NexiWallet.getStateManager().getCustomerName(),
                password = NexiWallet.getStateManager().getUsername(context),
                ePurseId = filter.ePurseId,
                merchantId = filter.merchantId,
                minAmount = filter.minAmount,
                maxAmount = filter.maxAmount
            )
        ).let { apiCall ->
            GetEPursesSuccess(onSuccess, pagination).let { success ->
                GetEPursesError(onError).let { error ->
                    NexiWallet.getStateManager().startCall()
                    NexiLogger.log(NetworkManager.getTAG(), "Executing HTTP Request to " + apiCall.request().url(), 4)
                    // Unlike most calls here, onSuccess and onError have no defaults, so callers
                    // must always supply both.
                    try { apiCall.execute(GetEPursesCallback(success, false, error, onError)) }
                    catch (e: Exception) {
                        NexiLogger.log(NetworkManager.getTAG(), e.message + " - " + e.stackTraceToString())
                        onError(NexiError.DATA_FORMAT_ERROR)
                    }
                }
            }
        }
    }

    // GET PAYMENT CARDS
    fun ApiManager.getPaymentCards(
        context: Context,
        onSuccess: (List<PaymentCard>) -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ) {
        // This request takes the username and customer name as separate parameters instead of a
        // request object.
        protectedApi.getPaymentCards(
            password = NexiWallet.getStateManager().getUsername(context),
            customerId = NexiWallet.getStateManager().getCustomerName()
        ).let { apiCall ->
            GetPaymentCardsSuccess(onSuccess).let { success ->
                GetPaymentCardsError(onError).let { error ->
                    NexiWallet.getStateManager().startCall()
                    NexiLogger.log(NetworkManager.getTAG(), "Executing HTTP Request to " + apiCall.request().url(), 4)
                    try { apiCall.execute(GetPaymentCardsCallback(success, false, error, onError)) }
                    catch (e: Exception) {
                        NexiLogger.log(NetworkManager.getTAG(), e.message + " - " + e.stackTraceToString())
                        onError(NexiError.DATA_FORMAT_ERROR)
                    }
                }
            }
        }
    }

    /**
     * No local check is made on the card. The server alone decides whether removal is allowed.
     */
    fun ApiManager.removePaymentCard(
        context: Context,
        paymentCard: PaymentCard,
        onSuccess: () -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ) {
        protectedApi.removePaymentCard(
            RemovePaymentCardReq(
                paymentCardId = paymentCard.paymentCardId,
                customerId = NexiWallet.getStateManager().getCustomerName(),
                password = NexiWallet.getStateManager().getUsername(context)
            )
        ).let { apiCall ->
            RemovePaymentCardSuccess(onSuccess).let { success ->
                RemovePaymentCardError(onError).let { error ->
                    NexiWallet.getStateManager().startCall()
                    NexiLogger.log(NetworkManager.getTAG(), "Executing HTTP Request to " + apiCall.request().url(), 4)
                    try { apiCall.execute(RemovePaymentCardCallback(success, false, error, onError)) }
                    catch (e: Exception) {
                        NexiLogger.log(NetworkManager.getTAG(), e.message + " - " + e.stackTraceToString())
                        onError(NexiError.DATA_FORMAT_ERROR)
                    }
                }
            }
        }
    }

    /**
     * This sends only the card id plus credentials. Any change to which card is the default
     * happens on the server side.
     */
    fun ApiManager.setDefaultPaymentCard(
        context: Context,
        paymentCard: PaymentCard,
        onSuccess: () -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ) {
        protectedApi.setDefaultPaymentCard(
            SetDefaultPaymentCardReq(
                password = NexiWallet.getStateManager().getUsername(context),
                customerId = NexiWallet.getStateManager().getCustomerName(),
                paymentCardId = paymentCard.paymentCardId
            )
        ).let { apiCall ->
            SetDefaultPaymentCardSuccess(onSuccess).let { success ->
                SetDefaultPaymentCardError(onError).let { error ->
                    NexiWallet.getStateManager().startCall()
                    NexiLogger.log(NetworkManager.getTAG(), "Executing HTTP Request to " + apiCall.request().url(), 4)
                    try { apiCall.execute(SetDefaultPaymentCardCallback(success, false, error, onError)) }
                    catch (e: Exception) {
                        NexiLogger.log(NetworkManager.getTAG(), e.message + " - " + e.stackTraceToString())
                        onError(NexiError.DATA_FORMAT_ERROR)
                    }
                }
            }
        }
    }

    /**
     * The result string is sent as operationResult and is also handed to EndEnrollmentSuccess, so
     * the success handling can depend on it.
     */
    fun ApiManager.endEnrollment(
        context: Context,
        result: String,
        paymentCardId: Long,
        cardAlias: String,
        onSuccess: (PaymentCard) -> Unit = {},
        onError: (NexiError) -> Unit = {}
    ) {
        protectedApi.endEnrollment(
            EndEnrollmentReq(
                password = NexiWallet.getStateManager().getUsername(context),
                customerId = NexiWallet.getStateManager().getCustomerName(),
                paymentCardId = paymentCardId,
                alias = cardAlias,
                operationResult = result
            )
        ).let { apiCall ->
            EndEnrollmentSuccess(result, onSuccess, onError).let { success ->
                EndEnrollmentError(onError).let { error ->
                    NexiWallet.getStateManager().startCall()
                    NexiLogger.log(NetworkManager.getTAG(), "Executing HTTP Request to " + apiCall.request().url(), 4)
                    // If execute throws, the error is reported as DATA_FORMAT_ERROR, the same as
                    // in every other call.
                    try { apiCall.execute(EndEnrollmentCallback(success, false, error, onError)) }
                    catch (e: Exception) {
                        NexiLogger.log(NetworkManager.getTAG(), e.message + " - " + e.stackTraceToString())
                        onError(NexiError.DATA_FORMAT_ERROR)
                    }
                }
            }
        }
    }

}

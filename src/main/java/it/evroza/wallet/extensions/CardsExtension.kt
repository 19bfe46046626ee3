/*
 * Adds card and e-purse operations to NexiWallet as extension functions. Each one first calls
 * stateManager.checkReadyOrNull with AUTHENTICATED as the required level and continues only when
 * it returns non-null; the caller's onError is handed to that check. Most methods then forward
 * their arguments and callbacks unchanged to the matching CardsCalls function with the shared
 * ApiManager. addPaymentCard works differently: it validates the alias and runs an enrollment page
 * in a WalletWebView. It then parses the return URL and ends with a /endEnrollment call whose
 * result decides which callback fires.
 */
package it.evroza.wallet.extensions

import android.content.Context
import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.EPursesFilter
import it.evroza.wallet.models.cards.PaymentCard
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.Currency
import it.evroza.wallet.models.transactions.pagination.PaginationIn
import it.evroza.wallet.models.transactions.pagination.PaginationOut
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.calls.CardsCalls
import it.evroza.wallet.networking.utils.WalletConstants.CANCEL
import it.evroza.wallet.networking.utils.WalletConstants.KO
import it.evroza.wallet.networking.utils.WalletConstants.TRANSACTION_RETURN_CONDITION
import it.evroza.wallet.state.AuthLevel
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.log.NexiLogger
import it.evroza.wallet.utils.parseTransactionResultUrl
import it.evroza.wallet.utils.view.WalletWebView
import it.evroza.wallet.utils.view.WebProcessType
import it.evroza.wallet.utils.view.WebViewUrlFactory

/**
 * Holds no state of its own; once imported, the functions are called on NexiWallet, as in
 * NexiWallet.addPaymentCard(...).
 */
object CardsExtension {

    // region public methods
    fun NexiWallet.addPaymentCard(
        cardEnrollmentWebView: WalletWebView,
        cardAlias: String,
        onSuccess: (paymentCard: PaymentCard) -> Unit,
        onError: (error: NexiError) -> Unit
    ) {

        // Checks State
        stateManager.checkReadyOrNull(
            context = cardEnrollmentWebView.context,
            requiredAuthLevels = setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        )?.let {

            // This return exits addPaymentCard itself, because let is inline. A blank alias,
            // either empty or whitespace only such as "  ", is reported as INVALID_NAME before any
            // web page loads.
            if (cardAlias.isBlank()) {
                ErrorLauncher.runNexiError(NexiError.INVALID_NAME, onError)
                return
            }

            // Start Process
            cardEnrollmentWebView.startProcess(
                WebViewUrlFactory.buildCardEnrollment(cardEnrollmentWebView.context),
                WebProcessType.URL,
                true,
                { url ->
                    url.contains(TRANSACTION_RETURN_CONDITION)
                },
                { url ->

                    // Parse
                    val (result, id) = url.parseTransactionResultUrl()

                    // The pair comes from the return URL that matched
                    // TRANSACTION_RETURN_CONDITION, and either part may be null. A CANCEL result
                    // reports CANCELED_BY_USER at once but does not return, so /endEnrollment is
                    // still sent with CANCEL. Its callbacks below only log in that case, so
                    // onError is called once.
                    if (result == CANCEL) {
                        ErrorLauncher.runNexiError(NexiError.CANCELED_BY_USER, onError)
                    }

                    // Make /endEnrollment, falling back to "KO" and -1 for missing values
                    CardsCalls.endEnrollment(
                        apiManager = ApiManager,
                        context = cardEnrollmentWebView.context,
                        result = result ?: KO,
                        paymentCardId = id ?: -1L,
                        cardAlias = cardAlias,
                        onSuccess = { paymentCard ->
                            if(result == CANCEL) {
                                // For CANCEL the caller has already been notified through onError,
                                // so success here is only logged at DEBUG and onSuccess is not
                                // called.
                                NexiLogger.log(TAG, "/endEnrollment with CANCEL result -> Success", Log.DEBUG)
                            } else {
                                // A successful call can still yield no card; that case becomes
                                // RETRIEVE_ERROR, so onSuccess is only ever given a non-null
                                // PaymentCard.
                                if (paymentCard == null) {
                                    ErrorLauncher.runNexiError(
                                        NexiError.RETRIEVE_ERROR,
                                        onError
                                    )
                                } else {
                                    onSuccess(paymentCard)
                                }
                            }
                        },
                        onError = {
                            if(result == CANCEL) {
                                // On the cancel path the call's error goes only to an ERROR log,
                                // since CANCELED_BY_USER was already delivered.
                                NexiLogger.log(TAG, "/endEnrollment with CANCEL result -> Error", Log.ERROR)
                            } else {
                                // Failures on the other paths reach the caller's onError through
                                // ErrorLauncher, including those where the result was null and
                                // sent as KO.
                                ErrorLauncher.runNexiError(it, onError)
                            }
                        }
                    )
                },
                onError
            )

        }
    }

    /**
     * The merchant id and currency are passed through unchanged; no check is made on them here.
     */
    fun NexiWallet.createEPurse(context: Context,
                                name: String,
                                merchantId: Long,
                                currency: Currency,
                                onSuccess: (ePurse: EPurse) -> Unit,
                                onError: (error: NexiError) -> Unit) {

        // Checks State
        stateManager.checkReadyOrNull(
            context = context,
            requiredAuthLevels = setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        )?.let {

            // The created EPurse and any error come straight back from CardsCalls.createEPurse
            // through the caller's callbacks, with no mapping in between.
            CardsCalls.createEPurse(
                apiManager = ApiManager,
                context = context,
                name = name,
                merchantId = merchantId,
                currency = currency,
                onSuccess = onSuccess,
                onError = onError
            )

        }

    }

    /**
     * Gated on AUTHENTICATED like the others. Unlike addPaymentCard, it does not check
     * newCardAlias for blankness here.
     */
    fun NexiWallet.editCardAlias(context: Context,
                                 newCardAlias: String,
                                 paymentCard: PaymentCard,
                                 onSuccess: (paymentCard: PaymentCard) -> Unit,
                                 onError: (error: NexiError) -> Unit) {

        // Checks State
        stateManager.checkReadyOrNull(
            context = context,
            requiredAuthLevels = setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        )?.let {

            // paymentCard identifies the card to rename; the PaymentCard that reaches onSuccess is
            // the one CardsCalls supplies.
            CardsCalls.editCardAlias(
                apiManager = ApiManager,
                context = context,
                newCardAlias = newCardAlias,
                paymentCard = paymentCard,
                onSuccess = onSuccess,
                onError = onError
            )

        }

    }

    /**
     * Returns one page of e-purses. pagination describes the requested page, and the PaginationOut
     * that comes back with the list may be null.
     */
    fun NexiWallet.getEPurses(context: Context,
                              filter: EPursesFilter,
                              pagination: PaginationIn,
                              onSuccess: (ePurses: List<EPurse>, out: PaginationOut?) -> Unit,
                              onError: (error: NexiError) -> Unit) {

        // Checks State
        stateManager.checkReadyOrNull(
            context = context,
            requiredAuthLevels = setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        )?.let {

            // filter and pagination pass through untouched; building and reading pages is done
            // inside CardsCalls.
            CardsCalls.getEPurses(
                apiManager = ApiManager,
                context = context,
                filter = filter,
                pagination = pagination,
                onSuccess = onSuccess,
                onError = onError
            )

        }

    }

    /**
     * Lists payment cards through CardsCalls after the AUTHENTICATED check; the list reaches
     * onSuccess without any filtering here.
     */
    fun NexiWallet.getPaymentCards(context: Context,
                                   onSuccess: (paymentCards: List<PaymentCard>) -> Unit,
                                   onError: (error: NexiError) -> Unit) {

        // Checks State
        stateManager.checkReadyOrNull(
            context = context,
            requiredAuthLevels = setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        )?.let {

            CardsCalls.getPaymentCards(
                apiManager = ApiManager,
                context = context,
                onSuccess = onSuccess,
                onError = onError
            )

        }

    }

    /**
     * Renames an existing e-purse: ePurse identifies it and newName is the value sent, with no
     * check on newName here.
     */
    fun NexiWallet.modifyEPurse(context: Context,
                                ePurse: EPurse,
                                newName: String,
                                onSuccess: (ePurse: EPurse) -> Unit,
                                onError: (error: NexiError) -> Unit) {

        // Checks State
        stateManager.checkReadyOrNull(
            context = context,
            requiredAuthLevels = setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        )?.let {

            CardsCalls.modifyEPurse(
                apiManager = ApiManager,
                context = context,
                ePurse = ePurse,
                newName = newName,
                onSuccess = onSuccess,
                onError = onError
            )

        }

    }

    /**
     * A successful removal calls a no-argument onSuccess, so the caller gets no object back.
     */
    fun NexiWallet.removeEPurse(context: Context,
                                ePurse: EPurse,
                                onSuccess: () -> Unit,
                                onError: (error: NexiError) -> Unit) {

        // Checks State
        stateManager.checkReadyOrNull(
            context = context,
            requiredAuthLevels = setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        )?.let {

            CardsCalls.removeEPurse(
                apiManager = ApiManager,
                context = context,
                ePurse = ePurse,
                onSuccess = onSuccess,
                onError = onError
            )

        }

    }

    /**
     * Same shape as removeEPurse, but for a PaymentCard; success carries no result.
     */
    fun NexiWallet.removePaymentCard(context: Context,
                                     paymentCard: PaymentCard,
                                     onSuccess: () -> Unit,
                                     onError: (error: NexiError) -> Unit) {

        // Checks State
        stateManager.checkReadyOrNull(
            context = context,
            requiredAuthLevels = setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        )?.let {

            CardsCalls.removePaymentCard(
                apiManager = ApiManager,
                context = context,
                paymentCard = paymentCard,
                onSuccess = onSuccess,
                onError = onError
            )

        }

    }

    /**
     * Passes the card to CardsCalls.setDefaultPaymentCard after the AUTHENTICATED check; onSuccess
     * takes no arguments.
     */
    fun NexiWallet.setDefaultPaymentCard(context: Context,
                                         paymentCard: PaymentCard,
                                         onSuccess: () -> Unit,
                                         onError: (error: NexiError) -> Unit) {

        // Checks State
        stateManager.checkReadyOrNull(
            context = context,
            requiredAuthLevels = setOf(AuthLevel.AUTHENTICATED),
            onError = onError
        )?.let {

            CardsCalls.setDefaultPaymentCard(
                apiManager = ApiManager,
                context = context,
                paymentCard = paymentCard,
                onSuccess = onSuccess,
                onError = onError
            )

        }

    }
    // endregion

}

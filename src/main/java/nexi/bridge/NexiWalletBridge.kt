/*
 * Wraps the wallet SDK's extension-scoped calls in one singleton so callers can use plain methods.
 * Each callback method brings the needed extension object into scope with `with`, calls the SDK,
 * and routes its onSuccess and onError lambdas through private notify helpers to the caller's
 * EventCallback. State properties read through StateExtension each time they are accessed, except
 * the Google Pay environment, which is fixed. The blocking variants turn a callback call into a
 * suspend function with suspendCoroutine and then wait on it with runBlocking, so SDK errors reach
 * the caller as a thrown NexiException.
 */
package nexi.bridge

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import galtero.logging.ErrorResponse
import com.almevik.galtero_bridge.galtero_logger.GalteroLogger
import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext
import com.almevik.galtero_bridge.nexi_interface.NexiException
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.extensions.AuthenticationExtension
import it.evroza.wallet.extensions.CardsExtension
import it.evroza.wallet.extensions.StateExtension
import it.evroza.wallet.extensions.TransactionsExtension
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.EPursesFilter
import it.evroza.wallet.models.cards.PaymentCard
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.Currency
import it.evroza.wallet.models.transactions.GPayEnvironment
import it.evroza.wallet.models.transactions.NexiTransaction
import it.evroza.wallet.models.transactions.PaymentMethod
import it.evroza.wallet.models.transactions.pagination.PaginationIn
import it.evroza.wallet.models.transactions.pagination.PaginationOut
import it.evroza.wallet.networking.env.BaseEnvironment
import it.evroza.wallet.networking.utils.GPaySession
import it.evroza.wallet.utils.view.WalletWebView
import kotlinx.coroutines.runBlocking
import org.jose4j.lang.JoseException
import java.io.IOException
import java.security.GeneralSecurityException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

// Nexi SDK Bridge — Kotlin wrapper around NexiWallet SDK
// Provides callback-based and blocking variants of the SDK calls
object NexiWalletBridge {

    /**
     * These are custom getters, so each read asks the SDK again; nothing is cached when the object
     * is initialised.
     */
    val isInitialized: Boolean get() = with(StateExtension) { NexiWallet.isInitialized }
    val isAuthenticated: Boolean get() = with(StateExtension) { NexiWallet.isAuthenticated }
    /**
     * Returns the SDK's LiveData itself, so observers see later busy changes rather than a single
     * snapshot.
     */
    val isBusy: LiveData<Boolean> get() = with(StateExtension) { NexiWallet.isBusy }
    /**
     * Unlike the getters around it, this is a stored property: it is set to PROD once and never
     * follows SDK state.
     */
    val gPayEnvironment: GPayEnvironment = GPayEnvironment.PROD
    val walletVersion: String get() = with(StateExtension) { NexiWallet.version }

    // ── Nexi error helpers ──────────────────────────────────────────────

    /** Builds an error response for a Nexi error, tagged with the logger's trace id. */
    fun buildLogEntry(loggerContext: GalteroLoggerContext, nexiError: NexiError): ErrorResponse {
        // The trace id comes from the logger context, so the response can be matched with the
        // other log lines of that context.
        val trace = GalteroLogger.getTraceId(loggerContext)
        // The status is the enum constant's name with a NEXI_ prefix; for example, GENERIC_ERROR
        // becomes NEXI_GENERIC_ERROR.
        val errorCode = "NEXI_${nexiError.name}"
        // The stack trace is taken from a fresh Throwable, so it records where buildLogEntry was
        // called, not where the SDK raised the error.
        return ErrorResponse(
            traceId = trace,
            status = errorCode,
            message = nexiError.description,
            data = null,
            stackTrace = Log.getStackTraceString(Throwable()))
    }

    // ── Initialization ───────────────────────────────────────────────────

    /**
     * Configures the Nexi Wallet SDK.
     * Throws on failure (checked exceptions from SDK).
     */
    @Throws(IOException::class, GeneralSecurityException::class, JoseException::class)
    fun configure(context: Context, environment: BaseEnvironment, appId: String) {
        // The second argument is a fixed string literal, and only appId and environment come from
        // the caller. Checked exceptions from the SDK propagate unchanged, which is why @Throws is
        // declared for Java callers.
        NexiWallet.configure(context, "SAMPLECO", appId, environment)
    }

    // ── Enrollment ───────────────────────────────────────────────────────

    fun isEnrolled(context: Context): Boolean =
        with(StateExtension) { NexiWallet.isEnrolled(context) }

    /**
     * On success the callback receives null as its payload. On failure the SDK's NexiError is
     * passed through unchanged.
     */
    fun login(context: Context, pin: String, callback: EventCallback) {
        with(AuthenticationExtension) { NexiWallet.login(context, pin, onSuccess = {
            notifyLoginSuccess(callback)
        }, onError = { err ->
            notifyLoginError(callback, err)
        }) }
    }

    /**
     * Follows the same pattern as login: null on success, and the SDK error is forwarded as it is.
     */
    fun logout(context: Context, callback: EventCallback) {
        with(AuthenticationExtension) { NexiWallet.logout(context, onSuccess = {
            notifyLogoutSuccess(callback)
        }, onError = { err ->
            notifyLogoutError(callback, err)
        }) }
    }

    /**
     * The PIN string is handed to the SDK without any local checks on its length or format.
     */
    fun createPin(context: Context, pin: String, callback: EventCallback) {
        with(AuthenticationExtension) { NexiWallet.createPin(context, pin, onSuccess = {
            notifyPinCreated(callback)
        }, onError = { err ->
            notifyPinCreateError(callback, err)
        }) }
    }

    // ── Biometrics ───────────────────────────────────────────────────────

    fun isBiometricEnabled(context: Context): Boolean =
        with(StateExtension) { NexiWallet.isBiometricEnabled(context) }

    /**
     * The SDK call takes the Fragment, and the context parameter is not passed on to it.
     */
    fun loginWithBiometrics(context: Context, fragment: Fragment, callback: EventCallback) {
        with(AuthenticationExtension) { NexiWallet.loginWithBiometrics(fragment, onSuccess = {
            notifyBiometricLoginSuccess(callback)
        }, onError = { err ->
            notifyBiometricLoginError(callback, err)
        }) }
    }

    /**
     * Enables biometric authentication for the current user.
     */
    fun enableBiometric(context: Context, pin: String, callback: EventCallback) {
        // Enabling biometrics passes true together with the user's PIN to setBiometricStatus.
        with(AuthenticationExtension) { NexiWallet.setBiometricStatus(context, true, pin, onSuccess = {
            notifyBiometricEnabled(callback)
        }, onError = { err ->
            notifyBiometricEnableError(callback, err)
        }) }
    }

    /**
     * Disables biometric authentication for the current user.
     */
    fun disableBiometric(context: Context, callback: EventCallback) {
        // Disabling uses the setBiometricStatus call with no PIN argument. Success goes through
        // notifyBiometricStatusSet, not through the enable path's helpers.
        with(AuthenticationExtension) { NexiWallet.setBiometricStatus(context, false, onSuccess = {
            notifyBiometricStatusSet(callback)
        }, onError = { err ->
            notifyBiometricStatusError(callback, err)
        }) }
    }

    // ── SSO ──────────────────────────────────────────────────────────────

    /**
     * Starts the light SSO enrollment flow.
     */
    fun startSsoEnrollment(activity: Activity, callback: EventCallback) {
        // The light SSO flow needs an Activity rather than a Context. Success carries no payload.
        with(AuthenticationExtension) { NexiWallet.startSSOEnrollmentLight(activity, onSuccess = {
            notifySsoEnrolled(callback)
        }, onError = { err ->
            notifySsoEnrollError(callback, err)
        }) }
    }

    /**
     * Verifies the OTP code entered by the user during SSO enrollment.
     */
    fun verifyOtpSso(context: Context, otp: String, callback: EventCallback) {
        // Belongs to the SSO enrollment flow, so it follows startSsoEnrollment; the OTP is
        // forwarded without checks.
        with(AuthenticationExtension) { NexiWallet.verifyOtpSSOLight(context, otp, onSuccess = {
            notifyOtpVerified(callback)
        }, onError = { err ->
            notifyOtpError(callback, err)
        }) }
    }

    // ── Cards ────────────────────────────────────────────────────────────

    fun fetchCards(context: Context, callback: EventCallback) {
        // The whole card list returned by the SDK becomes the success payload.
        with(CardsExtension) { NexiWallet.getPaymentCards(context, onSuccess = { cards: List<PaymentCard> ->
            notifyCardsLoaded(callback, cards)
        }, onError = { err: NexiError ->
            notifyCardsLoadError(callback, err)
        }) }
    }

    /**
     * Loads every card and picks one locally in resolveCardById. An id that matches no card still
     * ends in onSuccess, with null as the payload, not in onError.
     */
    fun fetchCard(context: Context, id: Long, callback: EventCallback) {
        with(CardsExtension) { NexiWallet.getPaymentCards(context, onSuccess = { cards: List<PaymentCard> ->
            resolveCardById(id, callback, cards)
        }, onError = { err: NexiError ->
            notifyCardsError(callback, err)
        }) }
    }

    /**
     * Takes a WalletWebView instead of a Context, and the PaymentCard that the SDK returns is
     * forwarded as the payload.
     */
    fun addPaymentCard(webView: WalletWebView, alias: String, callback: EventCallback) {
        with(CardsExtension) { NexiWallet.addPaymentCard(webView, alias, onSuccess = { paymentCard ->
            notifyCardAdded(callback, paymentCard)
        }, onError = { err ->
            notifyCardAddError(callback, err)
        }) }
    }

    /**
     * The success callback receives null, not the edited card that the SDK returns.
     */
    fun editCardAlias(context: Context, alias: String, paymentCard: PaymentCard, callback: EventCallback) {
        with(CardsExtension) { NexiWallet.editCardAlias(context, alias, paymentCard, onSuccess = { editedCard ->
            notifyCardAliasEdited(callback, editedCard)
        }, onError = { err ->
            notifyCardAliasError(callback, err)
        }) }
    }

    /**
     * Success carries no payload; the caller must fetch the cards again to see the updated list.
     */
    fun removePaymentCard(context: Context, paymentCard: PaymentCard, callback: EventCallback) {
        with(CardsExtension) { NexiWallet.removePaymentCard(context, paymentCard, onSuccess = {
            notifyCardRemoved(callback)
        }, onError = { err ->
            notifyCardRemoveError(callback, err)
        }) }
    }

    // ── EPurse ───────────────────────────────────────────────────────────

    fun fetchAllEPurses(context: Context, callback: EventCallback) {
        // Passes an empty EPursesFilter and PaginationIn(100L, 0L). Only the returned list reaches
        // the callback, and the PaginationOut is not passed on.
        with(CardsExtension) { NexiWallet.getEPurses(context, filter = EPursesFilter(), pagination = PaginationIn(100L, 0L), onSuccess = { epurses, pagination ->
            reportEPursesLoaded(callback, epurses, pagination)
        }, onError = { err ->
            reportEPursesError(callback, err)
        }) }
    }

    /**
     * Asks the SDK for purses filtered by id with PaginationIn(1L, 0L), then matches ePurseId
     * again in resolveEPurse. If nothing matches, onSuccess receives null.
     */
    fun fetchEPurse(context: Context, id: Long, callback: EventCallback) {
        with(CardsExtension) { NexiWallet.getEPurses(context, filter = EPursesFilter(id), pagination = PaginationIn(1L, 0L), onSuccess = { epurses, pagination ->
            resolveEPurse(id, callback, epurses, pagination)
        }, onError = { err ->
            reportEPurseError(callback, err)
        }) }
    }

    /**
     * Creates a new EPurse for the current user.
     */
    fun createEPurse(context: Context, name: String, merchantId: Long, currency: Currency, callback: EventCallback) {
        // The created EPurse is forwarded to onSuccess. Name, merchantId and currency are passed
        // through without checks.
        with(CardsExtension) { NexiWallet.createEPurse(context, name, merchantId, currency, onSuccess = { epurse ->
            notifyEPurseCreated(callback, epurse)
        }, onError = { err ->
            notifyEPurseCreateError(callback, err)
        }) }
    }

    // ── Transactions ─────────────────────────────────────────────────────

    @JvmStatic
    fun getPendingTransactionSync(context: Context): NexiTransaction {
        // runBlocking holds the calling thread until the SDK calls back. An SDK error surfaces
        // here as a thrown NexiException.
        return runBlocking { fetchPendingTransactionSuspend(context) }
    }

    /**
     * This Google Pay path supplies the activity, session and display name, which pay passes as
     * null.
     */
    fun payWithGooglePay(context: Context, transaction: NexiTransaction, gPaySession: GPaySession, gPayDisplayName: String, activity: Activity, webView: WalletWebView?, callback: EventCallback) {
        with(TransactionsExtension) { NexiWallet.pay(context, activity, webView, transaction, PaymentMethod.GOOGLE_PAY, gPaySession, gPayDisplayName, onSuccess = {
            notifyGPaySuccess(callback)
        }, onError = { err ->
            notifyGPayError(callback, err)
        }) }
    }

    /**
     * This card recharge passes the PaymentCard with PaymentMethod.CARD, and leaves the activity,
     * Google Pay session and display name null. The amount is forwarded as given.
     */
    fun rechargeEPurse(context: Context, ePurse: EPurse, paymentCard: PaymentCard, amount: Long, webView: WalletWebView, callback: EventCallback) {
        with(TransactionsExtension) { NexiWallet.rechargeEPurse(context, null, webView, ePurse, amount, PaymentMethod.CARD, paymentCard, null, null, onSuccess = {
            notifyRechargeSuccess(callback)
        }, onError = { err ->
            notifyRechargeError(callback, err)
        }) }
    }

    /**
     * Recharges an EPurse through Google Pay.
     */
    fun rechargeEPurseWithGooglePay(context: Context, ePurse: EPurse, amount: Long, webView: WalletWebView, activity: Activity, gPaySession: GPaySession, gPayDisplayName: String, callback: EventCallback) {
        // Same call as rechargeEPurse, but with PaymentMethod.GOOGLE_PAY. Here the card slot is
        // null and the activity, session and display name are filled in.
        with(TransactionsExtension) { NexiWallet.rechargeEPurse(context, activity, webView, ePurse, amount, PaymentMethod.GOOGLE_PAY, null, gPaySession, gPayDisplayName, onSuccess = {
            notifyRechargeGPaySuccess(callback)
        }, onError = { err ->
            notifyRechargeGPayError(callback, err)
        }) }
    }

    // ── User ─────────────────────────────────────────────────────────────

    fun deleteUser(context: Context, callback: EventCallback) {
        // Uses AuthenticationExtension, not CardsExtension, and success carries no payload.
        with(AuthenticationExtension) { NexiWallet.deleteUser(context, onSuccess = {
            notifyUserDeleted(callback)
        }, onError = { err ->
            notifyUserDeleteError(callback, err)
        }) }
    }

    // ── Suspend and blocking API ─────────────────────────────────────────
    private suspend fun fetchPendingTransactionSuspend(c: Context): NexiTransaction =
        suspendCoroutine { cont ->
            with(TransactionsExtension) { NexiWallet.getPendingTransaction(c,
                onSuccess = { data -> cont.resume(data) },
                onError = { err -> cont.resumeWithException(NexiException(err)) }
            ) }
        }

    /**
     * Does the same lookup as fetchCard, but resumes the coroutine with the first matching card,
     * or null if none matches. An SDK error becomes a NexiException.
     */
    private suspend fun fetchCardSuspend(c: Context, id: Long): PaymentCard? =
        suspendCoroutine { cont ->
            with(CardsExtension) { NexiWallet.getPaymentCards(c,
                onSuccess = { list -> cont.resume(list.firstOrNull { it.paymentCardId == id }) },
                onError = { err -> cont.resumeWithException(NexiException(err)) }
            ) }
        }

    /**
     * The activity, Google Pay session and display name are null, and the boolean argument is
     * false. The card may be null, as its type allows.
     */
    fun pay(context: Context, transaction: NexiTransaction, paymentMethod: PaymentMethod, card: PaymentCard?, webView: WalletWebView?, callback: EventCallback) {
        with(TransactionsExtension) { NexiWallet.pay(context, null, webView, transaction, paymentMethod, null, null, false, card,
            onSuccess = { notifyPaySuccess(callback) },
            onError = { err -> notifyPayError(callback, err) }
        ) }
    }

    @JvmStatic
    fun paySync(context: Context, transaction: NexiTransaction, paymentMethod: PaymentMethod, card: PaymentCard?, webView: WalletWebView) {
        // Returns normally when the payment succeeds. On an SDK error, runBlocking rethrows the
        // NexiException raised in paySuspend.
        runBlocking { paySuspend(context, transaction, paymentMethod, card, webView) }
    }

    /**
     * Uses the same SDK arguments as pay, so the blocking and callback paths reach the SDK in the
     * same way. Here the callbacks become either a Unit resume or a thrown exception.
     */
    private suspend fun paySuspend(c: Context, tx: NexiTransaction, method: PaymentMethod, card: PaymentCard?, wv: WalletWebView) {
        suspendCoroutine<Unit> { cont ->
            with(TransactionsExtension) { NexiWallet.pay(c, null, wv, tx, method, null, null, false, card,
                onSuccess = { cont.resume(Unit) },
                onError = { err -> cont.resumeWithException(NexiException(err)) }
            ) }
        }
    }

    /**
     * Blocking counterpart of fetchCard: returns the card or null, and throws NexiException when
     * the SDK fails.
     */
    @JvmStatic
    fun getCardSync(context: Context, id: Long): PaymentCard? =
        runBlocking { fetchCardSuspend(context, id) }

    // ── Callback → listener notification helpers ─────────────────────────

    private fun notifyLoginSuccess(cb: EventCallback) { cb.onSuccess(null) }
    /**
     * Every error helper in this block forwards the SDK's NexiError to onError unchanged, unless
     * it maps a null error as described below.
     */
    private fun notifyLoginError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifyLogoutSuccess(cb: EventCallback) { cb.onSuccess(null) }
    private fun notifyLogoutError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifyPinCreated(cb: EventCallback) { cb.onSuccess(null) }
    private fun notifyPinCreateError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifyBiometricLoginSuccess(cb: EventCallback) { cb.onSuccess(null) }
    private fun notifyBiometricLoginError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifyBiometricEnabled(cb: EventCallback) { cb.onSuccess(null) }
    private fun notifyBiometricEnableError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifyBiometricStatusSet(cb: EventCallback) { cb.onSuccess(null) }
    private fun notifyBiometricStatusError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifySsoEnrolled(cb: EventCallback) { cb.onSuccess(null) }
    private fun notifySsoEnrollError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifyOtpVerified(cb: EventCallback) { cb.onSuccess(null) }
    private fun notifyOtpError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    /**
     * This is the only helper that passes a whole card list as the payload; most of the others
     * pass null or a single item.
     */
    private fun notifyCardsLoaded(cb: EventCallback, cards: List<PaymentCard>) { cb.onSuccess(cards) }
    private fun notifyCardsLoadError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifyCardsError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun resolveCardById(id: Long, cb: EventCallback, cards: List<PaymentCard>) {
        // Returns the first card whose paymentCardId equals id. If two cards share the id, the
        // first wins; if none matches, the result is null.
        cb.onSuccess(cards.firstOrNull { it.paymentCardId == id })
    }
    private fun notifyCardAdded(cb: EventCallback, card: PaymentCard) { cb.onSuccess(card) }
    private fun notifyCardAddError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    /**
     * Success is reported with null as the payload, so callers do not receive the edited card.
     */
    private fun notifyCardAliasEdited(cb: EventCallback, card: PaymentCard) { cb.onSuccess(null) }
    private fun notifyCardAliasError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifyCardRemoved(cb: EventCallback) { cb.onSuccess(null) }
    private fun notifyCardRemoveError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifyEPurseCreated(cb: EventCallback, epurse: EPurse) { cb.onSuccess(epurse) }
    private fun notifyEPurseCreateError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    /**
     * Only the list is forwarded to onSuccess; the pagination argument stays in this helper.
     */
    private fun reportEPursesLoaded(cb: EventCallback, epurses: List<EPurse>, pagination: PaginationOut?) { cb.onSuccess(epurses) }
    private fun reportEPursesError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun resolveEPurse(id: Long, cb: EventCallback, epurses: List<EPurse>, pagination: PaginationOut?) {
        // The id is checked locally after the SDK filter. The first purse whose ePurseId matches
        // is returned, or null if none does.
        cb.onSuccess(epurses.firstOrNull { it.ePurseId == id })
    }
    private fun reportEPurseError(cb: EventCallback, err: NexiError) { cb.onError(err) }
    private fun notifyPaySuccess(cb: EventCallback) { cb.onSuccess(null) }
    /**
     * On the payment paths the error may be null. A null error is replaced with
     * NexiError.GENERIC_ERROR, so onError always receives a value.
     */
    private fun notifyPayError(cb: EventCallback, err: NexiError?) { cb.onError(err ?: NexiError.GENERIC_ERROR) }
    private fun notifyGPaySuccess(cb: EventCallback) { cb.onSuccess(null) }
    /**
     * Applies the same null-to-GENERIC_ERROR mapping to the Google Pay payment path.
     */
    private fun notifyGPayError(cb: EventCallback, err: NexiError?) { cb.onError(err ?: NexiError.GENERIC_ERROR) }
    private fun notifyRechargeSuccess(cb: EventCallback) { cb.onSuccess(null) }
    /**
     * Applies the same null-to-GENERIC_ERROR mapping to the card recharge path.
     */
    private fun notifyRechargeError(cb: EventCallback, err: NexiError?) { cb.onError(err ?: NexiError.GENERIC_ERROR) }
    private fun notifyRechargeGPaySuccess(cb: EventCallback) { cb.onSuccess(null) }
    /**
     * Applies the same null-to-GENERIC_ERROR mapping to the Google Pay recharge path.
     */
    private fun notifyRechargeGPayError(cb: EventCallback, err: NexiError?) { cb.onError(err ?: NexiError.GENERIC_ERROR) }
    private fun notifyUserDeleted(cb: EventCallback) { cb.onSuccess(null) }
    /**
     * Here the error parameter is not nullable, so no fallback is needed.
     */
    private fun notifyUserDeleteError(cb: EventCallback, err: NexiError) { cb.onError(err) }
}

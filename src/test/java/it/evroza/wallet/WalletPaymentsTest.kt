/*
 * Robolectric tests that drive the wallet's card, e-purse, payment and transaction-history calls
 * end to end against the backend kept by WalletCallsTest. Before each test, signIn runs the full
 * enrolment sequence for a new user. Every call goes through await, which folds the success and
 * error callbacks into one future, so each test compares either the result or a NexiError with
 * assertEquals. Calls that open a page in a WalletWebView are driven by browse, which fetches each
 * page with OkHttp and feeds the view's client the same callbacks WebView would. Backend calls
 * such as typeCard, createPendingPayment and paymentContractType prepare what the next wallet call
 * meets, and settle clears the Google Pay result and waits for calls still running after each
 * test.
 */
package it.evroza.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.button.PayButton
import it.evroza.wallet.extensions.CardsExtension.addPaymentCard
import it.evroza.wallet.extensions.CardsExtension.createEPurse
import it.evroza.wallet.extensions.CardsExtension.editCardAlias
import it.evroza.wallet.extensions.CardsExtension.getEPurses
import it.evroza.wallet.extensions.CardsExtension.getPaymentCards
import it.evroza.wallet.extensions.CardsExtension.modifyEPurse
import it.evroza.wallet.extensions.CardsExtension.removeEPurse
import it.evroza.wallet.extensions.CardsExtension.removePaymentCard
import it.evroza.wallet.extensions.CardsExtension.setDefaultPaymentCard
import it.evroza.wallet.extensions.TransactionsExtension.getPendingTransaction
import it.evroza.wallet.extensions.TransactionsExtension.getTransactions
import it.evroza.wallet.extensions.TransactionsExtension.pay
import it.evroza.wallet.extensions.TransactionsExtension.rechargeEPurse
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.EPursesFilter
import it.evroza.wallet.models.cards.PaymentCard
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.Currency
import it.evroza.wallet.models.transactions.GPayEnvironment
import it.evroza.wallet.models.transactions.NexiTransaction
import it.evroza.wallet.models.transactions.PaymentMethod
import it.evroza.wallet.models.transactions.TransactionsFilter
import it.evroza.wallet.models.transactions.pagination.PaginationIn
import it.evroza.wallet.models.transactions.pagination.PaginationOut
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.calls.AuthenticationCalls
import it.evroza.wallet.networking.calls.ConfigsCalls
import it.evroza.wallet.networking.env.CustomEnvironment
import it.evroza.wallet.networking.utils.GPaySession
import it.evroza.wallet.security.AuthenticatorManager
import it.evroza.wallet.security.KeyManager
import it.evroza.wallet.state.WalletStateManager
import it.evroza.wallet.utils.view.WalletWebView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jose4j.jwk.RsaJwkGenerator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.google.android.gms.wallet.PaymentData
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Cards, e-purses, payments and history through CardsExtension and TransactionsExtension. */
@RunWith(RobolectricTestRunner::class)
class WalletPaymentsTest {

    /** Stands where the host activity stands: hands activity results to the Google Pay session. */
    class PayActivity : Activity() {
        /**
         * Every activity result goes straight to GPaySession.handleGooglePayResult, so the session
         * built on this activity in the Google Pay test learns how the payment sheet ended.
         */
        @Deprecated("platform")
        public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            GPaySession.handleGooglePayResult(requestCode, resultCode, data)
    }

    /**
     * Read from WalletCallsTest on every access, so this class works against whatever backend that
     * class holds.
     */
    private val backend get() = WalletCallsTest.backend
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Redirects are off so that browse sees each Location header itself and can ask the view's
     * client about every hop before following it.
     */
    private val http by lazy { OkHttpClient.Builder().followRedirects(false).build() }
    private val wallet = NexiWallet
    /**
     * Set by signIn and passed to the backend to say whose card, OTP or pending payment is meant.
     */
    private lateinit var user: String

    /**
     * Each test gets a new user, "SAMPLECO" followed by the first 8 characters of a random UUID,
     * so no test sees another's cards or purses.
     */
    @Before
    fun setUp() = signIn("SAMPLECO" + UUID.randomUUID().toString().take(8))

    private fun signIn(name: String) = with(AuthenticationCalls) {
        WalletCallsTest.freshWallet(ctx)
        user = name
        // The code the backend returns for this user and code challenge is the one tokenEnroll
        // exchanges next.
        val code = backend.authorize(user, KeyManager.getOrCreateCodeChallenge())
        // Each await blocks until its step has answered, so every step runs only after the one
        // above it has finished and stored its result. The return values of these steps are not
        // checked; an error in any of them shows up in a later step.
        await { ok, err -> ApiManager.tokenEnroll(code, { ok(Unit) }, err) }
        await { ok, err -> ApiManager.startDeviceEnrollSSOLight(ctx, { ok(Unit) }, err) }
        // The !! throws if the backend has recorded no OTP from the previous step.
        await { ok, err -> ApiManager.verifyOtpSSOLight(backend.sentOtp!!, { ok(Unit) }, err) }
        await { ok, err -> ApiManager.uploadPublicKey({ ok(Unit) }, err) }
        await { ok, err -> ApiManager.getJWKS({ ok(Unit) }, err) }
        await { ok, err -> ApiManager.deviceEnroll(ctx, { ok(Unit) }, err) }
        await { ok, err -> ApiManager.finalizeEnroll(ctx, backend.currentOtp(user), { ok(Unit) }, err) }
        // Only this last step is asserted: a NexiError here fails setUp instead of Unit.
        assertEquals(Unit, await { ok, err -> ApiManager.updateEnrollmentStatus(ctx, { ok(Unit) }, err) })
    }

    /** Lets calls still running end, and the busy flag they post reach the main looper. */
    @After
    fun settle() {
        // The Google Pay result lives on the PaymentsClient class, so it is cleared here to keep
        // one test's result from answering another test's payment sheet.
        PaymentsClient.paymentResult = null
        val deadline = System.currentTimeMillis() + 5_000
        // Polls every 10 ms while calls are still active, giving up after 5 seconds and going on
        // anyway.
        while (WalletStateManager.activeCalls > 0 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Runs what those calls posted to the main looper before the next test starts.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Runs a call and waits for its one answer: the success value (Unit if none) or the NexiError.
     * With a [view], once the call opens a page there, plays the browser (see [browse]).
     */
    private fun await(view: WalletWebView? = null, block: (ok: (Any?) -> Unit, err: (NexiError?) -> Unit) -> Unit): Any? {
        // Success and error complete the same future, and a second completion is ignored, so only
        // the first answer counts.
        val answer = CompletableFuture<Any?>()
        block({ answer.complete(it) }, { answer.complete(it) })
        val deadline = System.currentTimeMillis() + 30_000
        // With a view, waits up to 30 seconds until the call has answered or has loaded a page,
        // running the main looper so work posted there can proceed. If neither happens, browse
        // finds no URL and does nothing.
        while (view != null && !answer.isDone && shadowOf(view).lastLoadedUrl == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        view?.let(::browse)
        ShadowLooper.idleMainLooper()
        // Throws a TimeoutException if the call has not answered within 30 seconds, failing the
        // test.
        return answer.get(30, TimeUnit.SECONDS)
    }

    /**
     * Every request handed to the client is a main-frame GET marked as a redirect with no headers,
     * which is all browse needs to report.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Plays the browser under [view]: loads the page the view asked for with its cookies and follows
     * the page's redirects, calling the view's client as WebView does.
     */
    private fun browse(view: WalletWebView) {
        val client = shadowOf(view).webViewClient
        var url = shadowOf(view).lastLoadedUrl
        // Each pass handles one hop: start, fetch with the view's cookies, report an HTTP error if
        // any, finish, then move to the redirect target unless the client takes it.
        while (url != null) {
            client.onPageStarted(view, url, null)
            // Sends whatever cookies CookieManager holds for this URL, so a session cookie set by
            // an earlier page reaches the next one.
            val call = Request.Builder().url(url).header("Cookie", CookieManager.getInstance().getCookie(url) ?: "").build()
            val next = http.newCall(call).execute().use { response ->
                if (response.code >= 400)
                    // Any status of 400 or more is reported to the client with its code, as
                    // WebView reports a failed main-frame load.
                    client.onReceivedHttpError(view, request(url!!), WebResourceResponse(null, null, response.code, "error", null, null))
                response.header("Location")?.let { response.request.url.resolve(it).toString() }
            }
            client.onPageFinished(view, url)
            // The loop stops when there is no redirect or when the client returns true, meaning it
            // handled that URL itself.
            url = next?.takeUnless { client.shouldOverrideUrlLoading(view, request(it)) }
        }
        // The view loaded only its start page: the client left each redirect to the view, once.
        shadowOf(view).lastLoadedUrl?.let { assertTrue(it.contains("/start")) }
    }

    /**
     * A new view per call, so its last loaded URL starts out null and await waits for this call's
     * own page.
     */
    private fun inWebView(block: (view: WalletWebView, ok: (Any?) -> Unit, err: (NexiError?) -> Unit) -> Unit) =
        WalletWebView(ctx).let { view -> await(view) { ok, err -> block(view, ok, err) } }

    /**
     * Answers a PaymentCard, or a NexiError when the page ends without the card typed beforehand
     * through backend.typeCard.
     */
    private fun addCard(alias: String) = inWebView { view, ok, err -> wallet.addPaymentCard(view, alias, ok, err) }

    /**
     * If the call answers with a NexiError, the cast throws and the test fails there.
     */
    @Suppress("UNCHECKED_CAST")
    private fun cards() = await { ok, err -> wallet.getPaymentCards(ctx, ok, err) } as List<PaymentCard>

    @Test
    fun cardsAreAddedThroughTheWebViewListedRenamedMadeDefaultAndRemoved() {
        // An alias of only a space is refused before any card is asked for.
        assertEquals(NexiError.INVALID_NAME, addCard(" "))
        backend.typeCard(user, "4111111111111111", "12/40")
        val first = addCard("Work") as PaymentCard
        assertEquals("Work", first.cardAlias)
        // The user closes the enrolment page without typing a card.
        assertEquals(NexiError.CANCELED_BY_USER, addCard("Gone"))
        backend.typeCard(user, "5500000000000004", "11/39")
        val second = addCard("Home") as PaymentCard
        // Cards come back in the order they were added.
        assertEquals(listOf(first, second), cards())
        assertEquals(Unit, await { ok, err -> wallet.setDefaultPaymentCard(ctx, second, { ok(Unit) }, err) })
        // After the change, the new default comes first and is the only card marked as default.
        assertEquals(listOf(second.paymentCardId to true, first.paymentCardId to false), cards().map { it.paymentCardId to it.isDefault })
        val renamed = await { ok, err -> wallet.editCardAlias(ctx, "Office", first, ok, err) } as PaymentCard
        assertEquals("Office", renamed.cardAlias)
        assertEquals(Unit, await { ok, err -> wallet.removePaymentCard(ctx, second, { ok(Unit) }, err) })
        assertEquals(listOf("Office"), cards().map { it.cardAlias })
    }

    /**
     * Purses default to the shared merchant and always use EUR.
     */
    private fun createPurse(name: String, merchant: Long = WalletCallsTest.MERCHANT) =
        await { ok, err -> wallet.createEPurse(ctx, name, merchant, Currency.EUR, ok, err) }

    /**
     * First page of at most 10 purses; the pagination details passed back are dropped.
     */
    @Suppress("UNCHECKED_CAST")
    private fun purses() = await { ok, err ->
        wallet.getEPurses(ctx, EPursesFilter(), PaginationIn(10, 0), { list, _ -> ok(list) }, err)
    } as List<EPurse>

    /**
     * No activity is passed; the card page opens in the view that inWebView creates.
     */
    private fun recharge(purse: EPurse, amount: Long, card: PaymentCard?, method: PaymentMethod = PaymentMethod.CARD) =
        inWebView { view, ok, err -> wallet.rechargeEPurse(ctx, null, view, purse, amount, method, card, onSuccess = { ok(Unit) }, onError = err) }

    @Test
    fun ePursesAreCreatedListedModifiedRechargedWithACardAndRemoved() {
        backend.typeCard(user, "4111111111111111", "12/40")
        val card = addCard("Card") as PaymentCard
        val purse = createPurse("Snacks") as EPurse
        // The second purse belongs to merchant 8 rather than the default merchant.
        val other = createPurse("Coffee", 8) as EPurse
        assertEquals(listOf("Snacks", "Coffee"), purses().map { it.name })
        assertEquals("Drinks", (await { ok, err -> wallet.modifyEPurse(ctx, purse, "Drinks", ok, err) } as EPurse).name)
        // A zero amount, a card recharge without a card and a recharge by e-purse are each refused
        // before any page opens.
        assertEquals(NexiError.INVALID_AMOUNT, recharge(purse, 0, card))
        assertEquals(NexiError.INVALID_PAYMENT_METHOD, recharge(purse, 500, null))
        assertEquals(NexiError.INVALID_PAYMENT_METHOD, recharge(purse, 500, null, PaymentMethod.EPURSE))
        assertEquals(Unit, recharge(purse, 1_500, card))
        // The renamed purse is listed first and holds exactly the recharged 1,500.
        assertEquals(1_500L, purses().first().amount)
        assertEquals(Unit, await { ok, err -> wallet.removeEPurse(ctx, other, { ok(Unit) }, err) })
        assertEquals(listOf(purse.ePurseId), purses().map { it.ePurseId })
    }

    private fun pending(amount: Long): NexiTransaction {
        backend.createPendingPayment(user, WalletCallsTest.MERCHANT, amount)
        // Creates the pending payment on the backend first, so the wallet has one to fetch.
        return await { ok, err -> wallet.getPendingTransaction(ctx, ok, err) } as NexiTransaction
    }

    /**
     * Sets the backend's contract type and reloads the customer configs, so the next card payment
     * follows that contract.
     */
    private fun contract(type: String) = with(ConfigsCalls) {
        backend.paymentContractType = type
        await { ok, err -> ApiManager.getCustomerConfigs({ ok(Unit) }, err) }
    }

    private fun pay(tx: NexiTransaction, method: PaymentMethod, card: PaymentCard? = null, combine: Boolean = false,
                    activity: Activity? = null, session: GPaySession? = null) = inWebView { view, ok, err ->
        wallet.pay(ctx, activity, view, tx, method, session, "Vending", combine, card, { ok(Unit) }, err)
    }

    @Test
    fun pendingTransactionsArePaidByCardPageEPurseCombinedAndGooglePay() {
        backend.typeCard(user, "4111111111111111", "12/40")
        val card = addCard("Card") as PaymentCard
        val purse = createPurse("Snacks") as EPurse
        recharge(purse, 1_000, card)

        contract("MIT")
        // Card payments are tried under both contract types.
        assertEquals(Unit, pay(pending(100), PaymentMethod.CARD, card))
        contract("BUILD")
        assertEquals(Unit, pay(pending(200), PaymentMethod.CARD, card))
        // Only this payment and the combined one below draw on the e-purse, so from the 1,000
        // recharged, 300 here and 700 below leave exactly 0.
        assertEquals(Unit, pay(pending(300), PaymentMethod.EPURSE))
        // 700 left on the e-purse: it pays 700 of 1,000 and the card the rest.
        contract("MIT")
        assertEquals(Unit, pay(pending(1_000), PaymentMethod.CARD, card, combine = true))
        assertEquals(0L, purses().single().amount)

        val activity = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        val ready = mutableListOf<Boolean>()
        // The readiness callback records every report; the single false asserted below is all this
        // session reports after the main looper has run.
        val session = GPaySession(activity, "merchant-1", GPayEnvironment.PROD, PayButton(activity), 1, 8, 20, { ready += it }, {}, {})
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(false), ready)
        val byGPay = pending(400)
        // With no payment result set, the sheet ends as canceled and the transaction stays
        // pending, so the same one is paid below.
        assertEquals(NexiError.GPAY_CANCELED, pay(byGPay, PaymentMethod.GOOGLE_PAY, activity = activity, session = session))
        // With this result set, the next sheet returns a payment with a gateway token.
        PaymentsClient.paymentResult = PaymentData.fromJson("""{"apiVersion":2,"apiVersionMinor":0,"paymentMethodData":
            {"description":"Visa 1111","info":{"cardNetwork":"VISA","cardDetails":"1111"},"tokenizationData":{"type":"PAYMENT_GATEWAY","token":"tok"}}}""")
        assertEquals(Unit, pay(byGPay, PaymentMethod.GOOGLE_PAY, activity = activity, session = session))
        // Once paid, nothing is pending any more.
        assertEquals(NexiError.NO_PENDING_TRANSACTION, await { ok, err -> wallet.getPendingTransaction(ctx, ok, err) })
    }

    @Test
    fun pagesGetNamesWithReservedCharactersAsTheyAre() {
        // Signs in a second user, replacing the one from setUp, with a "+" in the name.
        signIn("SAMPLECO+" + UUID.randomUUID().toString().take(8))
        // The name contains "&" and "#", which would change a URL's meaning if placed in it
        // without encoding; the card page below must still go through.
        WalletStateManager.customerName = "Bar & Co #1"
        backend.typeCard(user, "4111111111111111", "12/40")
        val card = addCard("Card") as PaymentCard
        contract("BUILD")
        assertEquals(Unit, pay(pending(100), PaymentMethod.CARD, card))
    }

    @Test
    fun historyIsFilteredAndPaged() {
        val purse = createPurse("Snacks") as EPurse
        backend.typeCard(user, "4111111111111111", "12/40")
        recharge(purse, 1_000, addCard("Card") as PaymentCard)
        // Both pending transactions are fetched before either is paid by e-purse.
        val paid = listOf(pending(100), pending(200)).onEach { assertEquals(Unit, pay(it, PaymentMethod.EPURSE)) }
        // The end date one minute ahead keeps the payments just made, and the method filter leaves
        // out the card recharge, so two records match.
        val filter = TransactionsFilter(dateTo = OffsetDateTime.now().plusMinutes(1), paymentMethods = listOf(PaymentMethod.EPURSE))
        // A page size of 1 puts one transaction on each page, numbered from 0.
        fun page(number: Long) = await { ok, err -> wallet.getTransactions(ctx, filter, PaginationIn(1, number), { list, out -> ok(list to out) }, err) } as Pair<*, *>
        val (first, out) = page(0)
        // The newest payment comes first.
        assertEquals(listOf(paid[1].transactionId), (first as List<*>).map { (it as NexiTransaction).transactionId })
        assertEquals(2L, (out as PaginationOut).totalRecords)
        assertEquals(listOf(paid[0].transactionId), (page(1).first as List<*>).map { (it as NexiTransaction).transactionId })
    }

    @Test
    fun paymentsCheckTheirMethodViewSessionAndPage() {
        val tx = pending(100)
        // A card payment without a card, and a combined payment by e-purse, are refused as invalid
        // methods.
        assertEquals(NexiError.INVALID_PAYMENT_METHOD, pay(tx, PaymentMethod.CARD))
        assertEquals(NexiError.INVALID_PAYMENT_METHOD, pay(tx, PaymentMethod.EPURSE, combine = true))
        // The user has no e-purse in this test.
        assertEquals(NexiError.EPURSE_NOT_FOUND, pay(tx, PaymentMethod.EPURSE))
        // Google Pay without an activity is refused before any session is needed.
        assertEquals(NexiError.INVALID_ACTIVITY, pay(tx, PaymentMethod.GOOGLE_PAY))
        contract("BUILD")
        // A card built locally, never added through the backend, is enough to reach the page
        // check.
        val card = PaymentCard(1, "**** 1111", "12/40", "Card", true, false, false, "VISA")
        // Without a view the card payment cannot open its page.
        assertEquals(NexiError.INVALID_WEB_VIEW, await { ok, err -> wallet.pay(ctx, transaction = tx, paymentMethod = PaymentMethod.CARD, card = card, onSuccess = { ok(Unit) }, onError = err) })
        // The payment page fails (HTTP 500 on a wallet domain) for a transaction it does not know.
        assertEquals(NexiError.WEB_VIEW_ERROR, pay(tx.copy(transactionId = 1), PaymentMethod.CARD, card))
        // Clearing the access token leaves the user below the level the cards call needs.
        WalletStateManager.accessToken = ""
        assertEquals(NexiError.INCOMPATIBLE_USER_AUTH_LEVEL, await { ok, err -> wallet.getPaymentCards(ctx, ok, err) })
    }
}

/*
 * Calls the SDK's networking layer directly, below the public API, against a WalletBackend that is
 * started once and shared through the companion. Before every test, freshWallet sets up a
 * configured wallet with no user. enrol() then chains every sign-in call in the order the flow
 * needs, checking after each one what it stored in UserEnrollmentDataHolder, WalletStateManager or
 * KeyManager. After that, the tests cover login, logout, configs, payment cards, e-purses, pending
 * payments, the transaction list and a transport failure. await() turns each success/error
 * callback pair into one value, blocking the test thread for up to 30 seconds.
 */
package it.evroza.wallet

import backend.WalletBackend
import it.evroza.wallet.models.cards.EPurse
import it.evroza.wallet.models.cards.EPursesFilter
import it.evroza.wallet.models.cards.PaymentCard
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.Currency
import it.evroza.wallet.models.transactions.NexiTransaction
import it.evroza.wallet.models.transactions.PaymentChannel
import it.evroza.wallet.models.transactions.PaymentFlow
import it.evroza.wallet.models.transactions.TransactionsFilter
import it.evroza.wallet.models.transactions.pagination.PaginationIn
import it.evroza.wallet.models.transactions.pagination.PaginationOut
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.NetworkProvider
import it.evroza.wallet.networking.calls.AuthenticationCalls
import it.evroza.wallet.networking.calls.CardsCalls
import it.evroza.wallet.networking.calls.ConfigsCalls
import it.evroza.wallet.networking.calls.TransactionsCalls
import it.evroza.wallet.networking.env.CustomEnvironment
import it.evroza.wallet.networking.utils.AuthError
import it.evroza.wallet.security.AuthenticatorManager
import it.evroza.wallet.security.KeyManager
import it.evroza.wallet.state.WalletStateManager
import it.evroza.wallet.utils.Configurations
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder
import org.jose4j.jwk.RsaJwkGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import com.google.android.gms.wallet.PaymentData

/** The wallet's backend calls against the stand-in backend, as the SDK joins them. */
@RunWith(RobolectricTestRunner::class)
class WalletCallsTest {

    companion object {
        /**
         * Started lazily on first use and held in the companion, so it runs once for both test
         * classes; it registers merchant 7 ("Vending") and merchant 8 ("Cafe"), and the tests use
         * 8 as a second merchant and 99 as one never added.
         */
        val backend by lazy { WalletBackend().start().apply { addMerchant(MERCHANT, "Vending"); addMerchant(8, "Cafe") } }
        const val MERCHANT = 7L

        /** A configured wallet with no user, against the stand-in backend. */
        fun freshWallet(ctx: android.content.Context) {
            // Sets the fields directly instead of calling configure, so nothing depends on the
            // configure flow that WalletAuthTest exercises.
            ApiManager.environment = CustomEnvironment(backend.hostname, "stand-in", listOf("localhost"))
            WalletStateManager.customerName = "SAMPLECO"
            WalletStateManager.appId = "app"
            WalletStateManager.sessionId = UUID.randomUUID().toString()
            AuthenticatorManager.init()
            // A new 2048-bit RSA key for each wallet, so no device key carries over from an
            // earlier test.
            KeyManager.localJWK = RsaJwkGenerator.generateJwk(2048)
            // Runs after the fields above are set, leaving a configured wallet with no stored
            // user.
            WalletStateManager.clearState(ctx)
            WalletStateManager.activeCalls = 0 // a call left by an earlier test is not this wallet's
        }
    }

    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshWallet(ctx)

    /** Runs a call and waits for its one answer: the success value (Unit if none) or the NexiError. */
    private fun await(block: (ok: (Any?) -> Unit, err: (NexiError) -> Unit) -> Unit): Any? {
        // Both callbacks complete the same future; complete() has no effect once the future is
        // done, so only the first answer counts.
        val answer = CompletableFuture<Any?>()
        block({ answer.complete(it) }, { answer.complete(it) })
        // Throws TimeoutException if neither callback fires within 30 seconds.
        return answer.get(30, TimeUnit.SECONDS)
    }

    /** Enrols [user] through every sign-in call and checks what each one stores. */
    private fun enrol(user: String) = with(AuthenticationCalls) {
        // On success initSSO gives the redirect URL and a session id; the state is everything
        // after "state=", so ".../authorize?state=abc" gives "abc".
        val (redirect, session) = await { ok, err -> ApiManager.initSSO({ r, s -> ok(r to s) }, err) } as Pair<*, *>
        val state = (redirect as String).substringAfter("state=")
        // This first code comes from authorize with no challenge; the callback stores an access
        // token in the enrolment holder.
        assertEquals(Unit, await { ok, err -> ApiManager.callbackSSO(backend.authorize(user), state, session as String, { ok(Unit) }, err) })
        assertTrue(UserEnrollmentDataHolder.accessToken.isNotBlank())
        // The second code is bound to the device's code challenge, so tokenEnroll can present the
        // matching verifier.
        val code = backend.authorize(user, KeyManager.getOrCreateCodeChallenge())
        assertEquals(Unit, await { ok, err -> ApiManager.tokenEnroll(code, { ok(Unit) }, err) })
        assertEquals(Unit, await { ok, err -> ApiManager.startDeviceEnrollSSOLight(ctx, { ok(Unit) }, err) })
        assertTrue(UserEnrollmentDataHolder.transactionId.isNotBlank())
        // A two-digit OTP is rejected with OTP_WRONG_FORMAT.
        assertEquals(NexiError.OTP_WRONG_FORMAT, await { ok, err -> ApiManager.verifyOtpSSOLight("12", { ok(Unit) }, err) })
        assertEquals(Unit, await { ok, err -> ApiManager.verifyOtpSSOLight(backend.sentOtp!!, { ok(Unit) }, err) })
        // Sent again, the OTP's enrolment is gone: the server's OUTCODBE0021 reaches the caller.
        assertEquals(NexiError.GENERIC_ERROR, await { ok, err -> ApiManager.verifyOtpSSOLight(backend.sentOtp!!, { ok(Unit) }, err) })
        // The upload fills in the enrolment holder's username, which must match the enrolled user.
        assertEquals(Unit, await { ok, err -> ApiManager.uploadPublicKey({ ok(Unit) }, err) })
        assertEquals(user, UserEnrollmentDataHolder.username)
        // Fetches the server's public key; its key id "wallet-backend" shows the backend's key was
        // stored.
        assertEquals(Unit, await { ok, err -> ApiManager.getJWKS({ ok(Unit) }, err) })
        assertEquals("wallet-backend", KeyManager.remotePublicJWK.keyId)
        // Device enrolment stores a seed in XML form in the holder.
        assertEquals(Unit, await { ok, err -> ApiManager.deviceEnroll(ctx, { ok(Unit) }, err) })
        assertTrue(UserEnrollmentDataHolder.seed.startsWith("<response><seed>"))
        // The backend's current OTP for the user confirms the seeded authenticator.
        assertEquals(Unit, await { ok, err -> ApiManager.finalizeEnroll(ctx, backend.currentOtp(user), { ok(Unit) }, err) })
        val token = UserEnrollmentDataHolder.accessToken
        // Moves the enrolment token into WalletStateManager and the username into storage, and
        // clears the holder's username.
        assertEquals(Unit, await { ok, err -> ApiManager.updateEnrollmentStatus(ctx, { ok(Unit) }, err) })
        assertEquals(token, WalletStateManager.accessToken)
        assertEquals(user, WalletStateManager.getUsername(ctx))
        assertEquals("", UserEnrollmentDataHolder.username)
    }

    /**
     * Logs in with the OTP the backend currently expects for the user, the same kind of credential
     * that finalizeEnroll used.
     */
    private fun login(user: String) = await { ok, err ->
        with(AuthenticationCalls) { ApiManager.tokenLogin(ctx, backend.currentOtp(user), { ok(Unit) }, err) }
    }

    private fun newUser() = "SAMPLECO" + UUID.randomUUID().toString().take(8)

    @Test
    fun signInCallsEnrolLogInAndSignOut() = with(AuthenticationCalls) {
        val user = newUser()
        enrol(user)
        // Blanking the token makes the next step a fresh login, not a reuse of the enrolment
        // session.
        WalletStateManager.accessToken = ""
        assertEquals(Unit, login(user))
        assertTrue(WalletStateManager.isAuthenticated)
        assertEquals(Unit, await { ok, err -> ApiManager.updateFirebaseToken(ctx, "fcm-1", { ok(Unit) }, err) })
        // logout takes only a success callback, so the error callback is not used.
        assertEquals(Unit, await { ok, _ -> ApiManager.logout(ctx) { ok(Unit) } })
        assertTrue(!WalletStateManager.isAuthenticated)
        // After logout the old session is gone: the protected API answers 401, which is AUTH_ERROR.
        WalletStateManager.saveUsername(ctx, user)
        // The username is saved back after logout so that the cards call has a user and reaches
        // the protected API.
        assertEquals(NexiError.AUTH_ERROR, await { ok, err -> CardsCalls.getPaymentCards(ApiManager, ctx, ok, err) })
    }

    @Test
    fun wrongLoginOtpsMapToTheirErrorsAndDeleteUserClearsState() = with(AuthenticationCalls) {
        val user = newUser()
        enrol(user)
        // Adds one to the current OTP modulo 1000000 and pads it to six digits, so "999999"
        // becomes "000000" and never matches.
        val wrong = ((backend.currentOtp(user).toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        fun tryLogin() = await { ok, err -> ApiManager.tokenLogin(ctx, wrong, { ok(Unit) }, err) }
        // Three wrong OTPs in a row escalate: first WRONG_CREDENTIALS, then
        // WRONG_CREDENTIALS_LAST_ATTEMPT, then ACCOUNT_LOCKED.
        assertEquals(NexiError.WRONG_CREDENTIALS, tryLogin())
        assertEquals(NexiError.WRONG_CREDENTIALS_LAST_ATTEMPT, tryLogin())
        assertEquals(NexiError.ACCOUNT_LOCKED, tryLogin())
        // deleteUser still succeeds for a locked account and clears both the stored username and
        // the session.
        assertEquals(Unit, await { ok, err -> ApiManager.deleteUser(ctx, { ok(Unit) }, err) })
        assertEquals("", WalletStateManager.getUsername(ctx))
        assertTrue(!WalletStateManager.isAuthenticated)
    }

    @Test
    fun configsPickThePaymentFlow() = with(ConfigsCalls) {
        enrol(newUser())
        // The backend's contract type is what getCustomerConfigs reports; changing it between two
        // calls shows the flow is read again on each call.
        backend.paymentContractType = "MIT"
        assertEquals(Unit, await { ok, err -> ApiManager.getCustomerConfigs({ ok(Unit) }, err) })
        assertEquals(PaymentFlow.MIT, Configurations.getPaymentFlowForChannel(PaymentChannel.PAYMENT))
        backend.paymentContractType = "BUILD"
        assertEquals(Unit, await { ok, err -> ApiManager.getCustomerConfigs({ ok(Unit) }, err) })
        assertEquals(PaymentFlow.BUILD, Configurations.getPaymentFlowForChannel(PaymentChannel.PAYMENT))
    }

    /**
     * The backend starts a card enrolment for the PAN with expiry "12/40", and endEnrollment
     * finishes it with the given result, one of "OK", "CANCEL" or "KO" in these tests.
     */
    private fun addCard(user: String, pan: String, alias: String, result: String = "OK") = await { ok, err ->
        CardsCalls.endEnrollment(ApiManager, ctx, result, backend.startCardEnrollment(user, pan, "12/40"), alias, ok, err)
    }

    @Suppress("UNCHECKED_CAST")
    private fun cards() = await { ok, err -> CardsCalls.getPaymentCards(ApiManager, ctx, ok, err) } as List<PaymentCard>

    @Test
    fun cardsAreEnrolledListedRenamedMadeDefaultAndRemoved() {
        val user = newUser()
        enrol(user)
        val first = addCard(user, "4111111111111111", "Work") as PaymentCard
        val second = addCard(user, "5500000000000004", "Home") as PaymentCard
        // A cancelled enrolment succeeds with null, while "KO" fails with NOT_CREATED; neither
        // card appears in the list below.
        assertNull(addCard(user, "4111111111111111", "Gone", "CANCEL"))
        assertEquals(NexiError.NOT_CREATED, addCard(user, "4111111111111111", "Gone", "KO"))
        // Cards are listed in the order they were added until a default is set, and the default
        // then comes first.
        assertEquals(listOf(first, second), cards())
        assertEquals(Unit, await { ok, err -> CardsCalls.setDefaultPaymentCard(ApiManager, ctx, second, { ok(Unit) }, err) })
        assertEquals(listOf(second, first), cards())
        // A blank alias is rejected with INVALID_NAME before the valid rename.
        assertEquals(NexiError.INVALID_NAME, await { ok, err -> CardsCalls.editCardAlias(ApiManager, ctx, " ", first, ok, err) })
        val renamed = await { ok, err -> CardsCalls.editCardAlias(ApiManager, ctx, "Office", first, ok, err) } as PaymentCard
        assertEquals("Office", renamed.cardAlias)
        assertEquals(Unit, await { ok, err -> CardsCalls.removePaymentCard(ApiManager, ctx, second, { ok(Unit) }, err) })
        assertEquals(listOf(first.paymentCardId), cards().map { it.paymentCardId })
        // Removing the default card leaves the remaining card as the default.
        assertTrue(cards().single().isDefault)
    }

    private fun createPurse(name: String, merchant: Long = MERCHANT) = await { ok, err ->
        CardsCalls.createEPurse(ApiManager, ctx, name, merchant, Currency.EUR, ok, err)
    }

    /**
     * Recharging takes two calls: createPayment gives a Long id, and anything else is the error,
     * returned as it is; endPayment with "OK" then completes the payment.
     */
    private fun recharge(purse: EPurse, amount: Long): Any? {
        val id = await { ok, err -> TransactionsCalls.createPayment(ApiManager, ctx, amount, purse, ok, err) }
        if (id !is Long) return id
        return await { ok, err -> TransactionsCalls.endPayment(ApiManager, ctx, "OK", id, purse, { ok(Unit) }, err) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun purses(page: PaginationIn = PaginationIn(10, 0)) = await { ok, err ->
        CardsCalls.getEPurses(ApiManager, ctx, EPursesFilter(merchantId = MERCHANT), page, { l, p -> ok(l to p) }, err)
    }

    @Test
    fun ePursesAreCreatedListedModifiedRechargedAndRemovedOnlyWhenEmpty() {
        enrol(newUser())
        assertEquals(NexiError.INVALID_NAME, createPurse(" "))
        // Merchant 99 was never added, so no purse is created.
        assertEquals(NexiError.NOT_CREATED, createPurse("Nowhere", 99))
        val purse = createPurse("Snacks") as EPurse
        // A second purse for the same merchant is refused with ALREADY_EXISTS.
        assertEquals(NexiError.ALREADY_EXISTS, createPurse("Again"))
        val (list, page) = purses() as Pair<*, *>
        assertEquals(listOf(purse.ePurseId), (list as List<*>).map { (it as EPurse).ePurseId })
        assertEquals(1L, (page as PaginationOut).totalRecords)
        // A page size of 0 fails with RETRIEVE_ERROR.
        assertEquals(NexiError.RETRIEVE_ERROR, purses(PaginationIn(0, 0)))
        val renamed = await { ok, err -> CardsCalls.modifyEPurse(ApiManager, ctx, purse, "Drinks", ok, err) } as EPurse
        assertEquals("Drinks", renamed.name)
        assertEquals(Unit, recharge(purse, 2_000))
        // With 2000 already in the purse, another 49000 is refused with EPURSE_AMOUNT_TOO_HIGH.
        assertEquals(NexiError.EPURSE_AMOUNT_TOO_HIGH, recharge(purse, 49_000))
        // The purse is read again because the local purse object still holds the amount from
        // before the recharge.
        val full = ((purses() as Pair<*, *>).first as List<*>).single() as EPurse
        assertEquals(2_000L, full.amount)
        assertEquals(NexiError.EPURSE_NOT_EMPTY, await { ok, err -> CardsCalls.removeEPurse(ApiManager, ctx, full, { ok(Unit) }, err) })
        // A purse at merchant 8 is still empty, so it can be removed, unlike the funded one above.
        val other = createPurse("Other", 8) as EPurse
        assertEquals(Unit, await { ok, err -> CardsCalls.removeEPurse(ApiManager, ctx, other, { ok(Unit) }, err) })
    }

    private fun pending() = await { ok, err -> TransactionsCalls.getPendingTransaction(ApiManager, ctx, ok, err) }

    @Test
    fun pendingTransactionsArePaidAndListed() {
        val user = newUser()
        enrol(user)
        assertEquals(NexiError.NO_PENDING_TRANSACTION, pending())
        val card = addCard(user, "4111111111111111", "Card") as PaymentCard
        val purse = createPurse("Snacks") as EPurse
        recharge(purse, 1_000)
        // A local copy that carries the recharged amount; the failing payments below each change
        // one field of it.
        val funded = purse.copy(amount = 1_000)

        backend.createPendingPayment(user, MERCHANT, 300)
        val byPurse = pending() as NexiTransaction
        // Each copy breaks one rule against the 300 payment: the currency becomes USD, the
        // merchant becomes 8, or the amount drops to 100, below 300.
        assertEquals(NexiError.INCOMPATIBLE_CURRENCY, await { ok, err -> TransactionsCalls.payEPurse(ApiManager, ctx, byPurse, funded.copy(currencyStr = "USD"), { ok(Unit) }, err) })
        assertEquals(NexiError.EPURSE_MERCHANT_MISMATCH, await { ok, err -> TransactionsCalls.payEPurse(ApiManager, ctx, byPurse, funded.copy(merchantId = 8), { ok(Unit) }, err) })
        assertEquals(NexiError.INSUFFICIENT_FUNDS, await { ok, err -> TransactionsCalls.payEPurse(ApiManager, ctx, byPurse, funded.copy(amount = 100), { ok(Unit) }, err) })
        assertEquals(Unit, await { ok, err -> TransactionsCalls.payEPurse(ApiManager, ctx, byPurse, funded, { ok(Unit) }, err) })

        backend.createPendingPayment(user, MERCHANT, 200)
        val byCard = pending() as NexiTransaction
        assertEquals(Unit, await { ok, err -> TransactionsCalls.payMIT(ApiManager, ctx, byCard, card, false, { ok(Unit) }, err) })

        backend.createPendingPayment(user, MERCHANT, 100)
        val byGPay = pending() as NexiTransaction
        // A Google Pay PaymentData built from JSON, holding card details and a gateway token.
        val data = PaymentData.fromJson("""{"apiVersion":"2","apiVersionMinor":"0","email":"a@b.c","paymentMethodData":
            {"description":"Visa 1111","info":{"cardDetails":"1111","cardNetwork":"VISA"},"tokenizationData":{"token":"tok","type":"PAYMENT_GATEWAY"}}}""")
        assertEquals(Unit, await { ok, err -> TransactionsCalls.payGPay(ApiManager, ctx, byGPay, data, false, { ok(Unit) }, err) })
        // byGPay is already paid, so paying it again by card fails with PAYMENT_ERROR.
        assertEquals(NexiError.PAYMENT_ERROR, await { ok, err -> TransactionsCalls.payMIT(ApiManager, ctx, byGPay, card, false, { ok(Unit) }, err) })

        val paid = await { ok, err -> TransactionsCalls.getTransaction(ApiManager, ctx, byCard.transactionId, ok, err) } as NexiTransaction
        assertTrue(paid.wasCharged)
        // The window runs from one day before now to one day after, limited to the PAYMENT
        // channel.
        val filter = TransactionsFilter(dateFrom = OffsetDateTime.now().minusDays(1), dateTo = OffsetDateTime.now().plusDays(1), paymentChannels = listOf(PaymentChannel.PAYMENT))
        val (page1, out) = await { ok, err -> TransactionsCalls.getTransactions(ApiManager, ctx, filter, PaginationIn(2, 0), { l, p -> ok(l to p) }, err) } as Pair<*, *>
        // The page of 2 holds the two latest payments, newest first, while the total of 3 also
        // counts the e-purse payment.
        assertEquals(listOf(byGPay.transactionId, byCard.transactionId), (page1 as List<*>).map { (it as NexiTransaction).transactionId })
        assertEquals(3L, (out as PaginationOut).totalRecords)
        // A page size of 0 fails here with INVALID_PAGINATION.
        assertEquals(NexiError.INVALID_PAGINATION, await { ok, err -> TransactionsCalls.getTransactions(ApiManager, ctx, filter, PaginationIn(0, 0), { l, _ -> ok(l) }, err) })
    }

    @Test
    fun transportFailureGivesNetworkErrorAndLowersTheBusyFlag() {
        // An API pointed at an address where nothing answers, so the call can only fail in
        // transport.
        val dead = NetworkProvider.getAuthApi(CustomEnvironment("localhost:1", "dead", emptyList()))
        assertEquals(NexiError.NETWORK_ERROR, await { ok, err ->
            NetworkManager.callApi<Any, AuthError>(dead.initSSO("app") as retrofit2.Call<Any>, false, ok, { _, _ -> }, err)
        })
        // The busy flag is lowered through a post to the main looper, so the looper is idled
        // before the flag is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(0, WalletStateManager.activeCalls)
        assertEquals(false, WalletStateManager._isBusy.value)
    }
}

/*
 * Drives the wallet's public entry points end to end under Robolectric: configuring, SSO enrolment
 * with the OTP, PIN creation, PIN and biometric login, logout, state queries and user deletion.
 * setUp configures the wallet and clears its state before every test, and most tests then enrol a
 * fresh random user with enrolSso before anything else. call() turns a callback pair into a
 * CompletableFuture that holds Unit or the returned error. answer() and eventually() keep idling
 * the main looper while they poll, because the biometric prompt and LiveData post there. The
 * backend is the one held by WalletCallsTest's companion, so both test classes share it.
 */
package it.evroza.wallet

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidkeystore.AndroidKeyStoreProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import app.accounts.AccountStore
import app.accounts.AccountsDatabaseHelper.AccountType
import it.evroza.wallet.extensions.AuthenticationExtension
import it.evroza.wallet.extensions.StateExtension
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.env.CustomEnvironment
import it.evroza.wallet.security.KeyManager
import it.evroza.wallet.security.RiskManager
import it.evroza.wallet.state.WalletStateManager
import it.evroza.wallet.utils.view.RedirectActivity
import it.evroza.wallet.utils.view.WalletAuthActivity
import org.jose4j.jwk.JsonWebKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import java.util.UUID
import java.util.concurrent.CompletableFuture

/** Configure, enrolment, PIN and biometric login, logout and user deletion through the public API. */
@RunWith(RobolectricTestRunner::class)
class WalletAuthTest {

    private val ctx get() = RuntimeEnvironment.getApplication()
    private val backend get() = WalletCallsTest.backend
    /**
     * JUnit makes a new instance for each test, so every test gets its own started
     * FragmentActivity; enrolSso reads the intents this activity starts.
     */
    private val host by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    @Before
    fun setUp() {
        // Runs before configure so the keystore provider is already installed when configure makes
        // the device keys.
        AndroidKeyStoreProvider.install()
        // Configuring in every test undoes configureMakesTheKeysAndAsksForTheDeviceDna, which
        // blanks customerName and would otherwise leave the wallet unconfigured for the next test.
        NexiWallet.configure(ctx, "SAMPLECO", "app", CustomEnvironment(backend.hostname, "stand-in", listOf("localhost")))
        // Wipes the stored user, so each test starts unenrolled; stateQueriesFollowTheCalls relies
        // on this when it asserts isEnrolled is false.
        WalletStateManager.clearState(ctx)
        // Robolectric drops the main looper's queue between tests, and with it any busy state still
        // being posted; LiveData then posts no more, so the lost post (clearState has just posted) is
        // delivered here.
        (LiveData::class.java.getDeclaredField("mPostValueRunnable").apply { isAccessible = true }.get(WalletStateManager._isBusy) as Runnable).run()
    }

    /** Starts a call; its future gets Unit on success or the NexiError. */
    private fun call(block: AuthenticationExtension.(ok: () -> Unit, err: (NexiError) -> Unit) -> Unit) =
        CompletableFuture<Any>().also { f -> AuthenticationExtension.block({ f.complete(Unit) }, { f.complete(it) }) }

    /** Waits for the answer, running the main looper (where the prompt and LiveData post) meanwhile. */
    private fun CompletableFuture<Any>.answer(): Any {
        // Each round idles the looper and sleeps 10 ms, so 3000 rounds give roughly 30 seconds;
        // isDone is checked first so a finished call returns at once.
        repeat(3000) {
            if (isDone) return get()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    private fun eventually(condition: () -> Boolean) {
        // Same loop as answer() with 1000 rounds, about 10 seconds, for conditions that hold no
        // value to return.
        repeat(1000) { if (condition()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        throw AssertionError("condition never held")
    }

    /**
     * Gives the StateExtension object so that with(state()) puts its extension properties, such as
     * isInitialized and isAuthenticated, in scope.
     */
    private fun state() = StateExtension

    private fun newUser() = "SAMPLECO" + UUID.randomUUID().toString().take(8)

    /** The user signs in at the SSO page and types the OTP it sent: the redirect reaches RedirectActivity as an Intent. */
    private fun enrolSso(user: String) {
        // This future completes only after the redirect has been handed back to the auth activity
        // below.
        val started = call { ok, err -> NexiWallet.startSSOEnrollmentLight(host, ok, err) }
        // The host started WalletAuthActivity; building it from that intent and running setup()
        // makes it start the browser intent for the sign-in page.
        val auth = Robolectric.buildActivity(WalletAuthActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val page = shadowOf(auth.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The backend's code is bound to the code_challenge that the app put in the page URL.
        val code = backend.authorize(user, page.data!!.getQueryParameter("code_challenge"))
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("com.almevik.galtero://sso?code=$code")).addCategory(Intent.CATEGORY_BROWSABLE)
        // Checks that the manifest routes the custom-scheme redirect to RedirectActivity, so the
        // Intent built here is the one a browser would deliver.
        assertEquals(RedirectActivity::class.java.name, ctx.packageManager.resolveActivity(redirect, 0)!!.activityInfo.name)
        val redirected = Robolectric.buildActivity(RedirectActivity::class.java, redirect).setup().get()
        // RedirectActivity forwards the redirect as a new intent; passing that intent to the
        // still-open auth activity is what completes the enrolment call.
        auth.newIntent(shadowOf(redirected).nextStartedActivity)
        assertEquals(Unit, started.answer())
        val otp = backend.sentOtp!!
        // Gives a six-digit OTP that is always different: "999999" becomes (999999 + 1) % 1000000
        // = 0, padded to "000000", and "012345" becomes "012346".
        val wrong = ((otp.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        // The wrong OTP is sent first, so the test also shows that the correct one is still
        // accepted after a failure.
        assertEquals(NexiError.WRONG_CREDENTIALS, call { ok, err -> NexiWallet.verifyOtpSSOLight(ctx, wrong, ok, err) }.answer())
        assertEquals(Unit, call { ok, err -> NexiWallet.verifyOtpSSOLight(ctx, otp, ok, err) }.answer())
    }

    private fun createPin(pin: String) = call { ok, err -> NexiWallet.createPin(ctx, pin, ok, err) }.answer()
    private fun login(pin: String) = call { ok, err -> NexiWallet.login(ctx, pin, ok, err) }.answer()

    /** A new process: the session token lives only in memory. */
    private fun restart() {
        // Only the in-memory token is dropped; the stored enrolment stays, so the next login has
        // to authenticate again.
        WalletStateManager.accessToken = ""
    }

    @Test
    fun configureMakesTheKeysAndAsksForTheDeviceDna() {
        // A blank customerName makes the wallet count as unconfigured, so the calls below are
        // refused with WALLET_IS_NOT_CONFIGURED.
        WalletStateManager.customerName = ""
        assertEquals(NexiError.WALLET_IS_NOT_CONFIGURED, login(PIN))
        assertEquals(NexiError.WALLET_IS_NOT_CONFIGURED, call { ok, err -> NexiWallet.startSSOEnrollmentLight(host, ok, err) }.answer())
        assertFalse(with(state()) { NexiWallet.isInitialized })
        RiskManager.riskIt = ""
        NexiWallet.configure(ctx, "SAMPLECO", "app", CustomEnvironment(backend.hostname, "stand-in", listOf("localhost")))
        assertTrue(with(state()) { NexiWallet.isInitialized })
        val key = KeyManager.localJWK.toJson(JsonWebKey.OutputControlLevel.INCLUDE_PRIVATE)
        assertNotNull(KeyManager.localJWK.rsaPrivateKey)
        eventually { RiskManager.riskIt.isNotBlank() }
        // The device key is kept: configuring again gives the same one.
        NexiWallet.configure(ctx, "SAMPLECO", "app", CustomEnvironment(backend.hostname, "stand-in", listOf("localhost")))
        assertEquals(key, KeyManager.localJWK.toJson(JsonWebKey.OutputControlLevel.INCLUDE_PRIVATE))
    }

    @Test
    fun ssoEnrolmentAndPinMakeTheUserEnrolled() {
        // Without the SSO steps there is no seed, so the authenticator cannot provision.
        assertEquals(NexiError.USER_ENROLLMENT_ERROR, createPin(PIN))
        // Lets the failed call's work finish, so none of it overlaps the enrolment that follows.
        eventually { WalletStateManager.activeCalls == 0 }
        val user = newUser()
        enrolSso(user)
        // A PIN with a non-digit is rejected before the valid one is set.
        assertEquals(NexiError.DATA_FORMAT_ERROR, createPin("12a456"))
        assertEquals(Unit, createPin(PIN))
        with(state()) {
            assertTrue(NexiWallet.isEnrolled(ctx))
            assertTrue(NexiWallet.isAuthenticated)
            assertEquals(user.lowercase().removePrefix("sampleco"), NexiWallet.getUsername(ctx))
        }
        assertEquals(NexiError.INCOMPATIBLE_USER_AUTH_LEVEL, call { ok, err -> NexiWallet.startSSOEnrollmentLight(host, ok, err) }.answer())
    }

    @Test
    fun loginWithThePinWrongPinAndLogout() {
        enrolSso(newUser())
        createPin(PIN)
        // createPin has already authenticated the user, so a second login is refused until
        // restart() drops the token.
        assertEquals(NexiError.INCOMPATIBLE_USER_AUTH_LEVEL, login(PIN))
        restart()
        assertEquals(NexiError.WRONG_CREDENTIALS, login("000000"))
        // Waits for the failed login's calls to settle before the isAuthenticated check.
        eventually { WalletStateManager.activeCalls == 0 }
        assertFalse(with(state()) { NexiWallet.isAuthenticated })
        assertEquals(Unit, login(PIN))
        assertTrue(with(state()) { NexiWallet.isAuthenticated })
        assertEquals(Unit, call { ok, err -> NexiWallet.logout(ctx, ok, err) }.answer())
        assertFalse(with(state()) { NexiWallet.isAuthenticated })
    }

    @Test
    fun biometricLoginUsesThePinKeptForIt() {
        enrolSso(newUser())
        createPin(PIN)
        // commitNow attaches the fragment synchronously, so the biometric prompt has a host as
        // soon as login starts.
        val fragment = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, "f").commitNow() }
        fun biometricLogin() = call { ok, err -> NexiWallet.loginWithBiometrics(fragment, ok, err) }
        // Enabling biometrics without the PIN fails; with the PIN it succeeds, and the test name
        // says the PIN is kept for biometric login.
        assertEquals(NexiError.DATA_FORMAT_ERROR, call { ok, err -> NexiWallet.setBiometricStatus(ctx, true, null, ok, err) }.answer())
        assertEquals(Unit, call { ok, err -> NexiWallet.setBiometricStatus(ctx, true, PIN, ok, err) }.answer())
        assertTrue(with(state()) { NexiWallet.isBiometricEnabled(ctx) })
        restart()
        val answer = biometricLogin()
        // The prompt shows asynchronously on the main looper, so the test polls for it before
        // answering it.
        eventually { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertEquals(Unit, answer.answer())
        assertTrue(with(state()) { NexiWallet.isAuthenticated })
        assertEquals(Unit, call { ok, err -> NexiWallet.setBiometricStatus(ctx, false, null, ok, err) }.answer())
        restart()
        // Once biometrics are turned off, a biometric login is refused even though the user is
        // still enrolled.
        assertEquals(NexiError.BIOMETRIC_UNLOCK_NOT_ENABLED, biometricLogin().answer())
    }

    @Test
    fun stateQueriesFollowTheCalls() {
        with(state()) {
            assertEquals("1.2.2 (26)", NexiWallet.version)
            assertEquals("SAMPLECO", NexiWallet.customerName)
            assertFalse(NexiWallet.isEnrolled(ctx))
            enrolSso(newUser())
            createPin(PIN)
            restart()
            // The backend holds its answer, so the login stays busy until it is let go.
            val answer = synchronized(backend) {
                // The busy flag is checked while the backend's monitor is still held; leaving the
                // block releases it, and answer() then collects the result.
                call { ok, err -> NexiWallet.login(ctx, PIN, ok, err) }.also { eventually { NexiWallet.isBusy.value == true } }
            }
            assertEquals(Unit, answer.answer())
            // The flag drops through a LiveData post after the callback, so it is polled rather
            // than read once.
            eventually { NexiWallet.isBusy.value == false }
        }
    }

    @Test
    fun deleteUserClearsTheStateAndTheAuthenticatorAccount() {
        // Deleting before any enrolment is refused.
        assertEquals(NexiError.INCOMPATIBLE_USER_AUTH_LEVEL, call { ok, err -> NexiWallet.deleteUser(ctx, ok, err) }.answer())
        enrolSso(newUser())
        createPin(PIN)
        // The account id is read before deletion, because deleteUser clears the state that holds
        // it.
        val accountId = WalletStateManager.getBroadcomAccountId(ctx)
        assertNotNull(AccountStore(ctx).getAccount(accountId, AccountType.OTP))
        assertEquals(Unit, call { ok, err -> NexiWallet.deleteUser(ctx, ok, err) }.answer())
        assertFalse(with(state()) { NexiWallet.isEnrolled(ctx) })
        assertFalse(with(state()) { NexiWallet.isAuthenticated })
        // The authenticator account is removed asynchronously, so the test waits for it to go.
        eventually { AccountStore(ctx).getAccount(accountId, AccountType.OTP) == null }
        assertNull(AccountStore(ctx).getAccount(accountId, AccountType.OTP))
    }

    private companion object {
        /**
         * Six digits, the format createPin accepts here, while "12a456" is rejected.
         */
        const val PIN = "482913"
    }
}

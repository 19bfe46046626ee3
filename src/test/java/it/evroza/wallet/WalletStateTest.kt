/*
 * Robolectric tests for WalletStateManager's call gating and saved state, and for the amount, PAN
 * and card-input helpers. The first test checks that checkReadyOrNull reports missing
 * configuration and too low an auth level through its error callback. It then follows the auth
 * level as an access token is set and cleared, and checks what clearState resets and what it
 * keeps. The second test pins the formatting and validation rules to concrete inputs.
 */
package it.evroza.wallet

import it.evroza.wallet.models.cards.Circuit
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.models.transactions.Currency
import it.evroza.wallet.security.AuthenticatorManager
import it.evroza.wallet.state.AuthLevel
import it.evroza.wallet.state.WalletStateManager
import it.evroza.wallet.utils.asFormattedAmount
import it.evroza.wallet.utils.asFormattedPan
import it.evroza.wallet.utils.getGooglePayAmount
import it.evroza.wallet.utils.validation.NexiValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WalletStateTest {

    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test
    fun stateIsKeptInPreferencesClearedAndGatesCalls() = with(WalletStateManager) {
        // AuthenticatorManager is initialised before any state call is made.
        AuthenticatorManager.init()
        customerName = ""
        val errors = mutableListOf<NexiError>()
        // With no customer name the check returns null and reports WALLET_IS_NOT_CONFIGURED.
        assertNull(checkReadyOrNull(ctx, setOf(AuthLevel.GUEST), true, errors::add))
        customerName = "SAMPLECO"; appId = "app"
        assertEquals(true, checkReadyOrNull(ctx, setOf(AuthLevel.GUEST), false, errors::add))
        // A guest asking for an authenticated call gets null and INCOMPATIBLE_USER_AUTH_LEVEL.
        assertNull(checkReadyOrNull(ctx, setOf(AuthLevel.AUTHENTICATED), false, errors::add))
        assertEquals(listOf(NexiError.WALLET_IS_NOT_CONFIGURED, NexiError.INCOMPATIBLE_USER_AUTH_LEVEL), errors)

        val deviceId = getDeviceId(ctx)
        // The device ID is created once and then read back unchanged.
        assertEquals(deviceId, getDeviceId(ctx))
        saveUsername(ctx, "SAMPLECOmario"); saveBiometricStatus(ctx, true); saveFirebaseToken(ctx, "fcm")
        accessToken = "token"
        assertEquals(AuthLevel.AUTHENTICATED, getCurrentAuthLevel(ctx))
        accessToken = ""
        // With a saved username but no token, the user counts as enrolled.
        assertEquals(AuthLevel.ENROLLED, getCurrentAuthLevel(ctx))
        assertTrue(isBiometricEnabled(ctx))

        clearState(ctx)
        assertEquals(AuthLevel.GUEST, getCurrentAuthLevel(ctx))
        assertFalse(isBiometricEnabled(ctx))
        // The Firebase token survives clearState, while the device ID is issued anew on the next
        // read.
        assertEquals("fcm", getFirebaseToken(ctx))
        assertTrue(deviceId != getDeviceId(ctx))
    }

    @Test
    fun validatorsAndFormattersFollowTheCardAndAmountRules() {
        // Amounts are in minor units: 123456 becomes "€ 1,234.56" with the given separators.
        assertEquals("€ 1,234.56", 123456L.asFormattedAmount(Currency.EUR, customDecimalSeparator = ".", customGroupingSeparator = ","))
        // Fewer than 100 minor units still get a leading zero: 5 becomes "€ 0.05".
        assertEquals("€ 0.05", 5L.asFormattedAmount(Currency.EUR, customDecimalSeparator = ".", customGroupingSeparator = ","))
        assertEquals("12.30", getGooglePayAmount(1230))
        assertEquals("4111 1111 1111 1111", "4111111111111111".asFormattedPan(Circuit.VISA))
        // AMEX numbers are grouped 4-6-5, Visa numbers 4-4-4-4.
        assertEquals("3782 822463 10005", "378282246310005".asFormattedPan(Circuit.AMEX))

        assertEquals(Circuit.VISA, NexiValidator.getCardType("4111 1111 1111 1111"))
        assertEquals(Circuit.MASTERCARD, NexiValidator.getCardType("5500 0000 0000 0004"))
        assertTrue(NexiValidator.isPanValid("4111 1111 1111 1111", Circuit.VISA))
        // Changing only the last digit makes a valid number fail the check.
        assertFalse(NexiValidator.isPanValid("4111 1111 1111 1112", Circuit.VISA))
        assertTrue(NexiValidator.isCscValid("1234", Circuit.AMEX))
        // AMEX needs a four-digit CSC.
        assertFalse(NexiValidator.isCscValid("123", Circuit.AMEX))

        val format = SimpleDateFormat("MM/yy", Locale.getDefault())
        // Dates are built relative to today, so 400 days ahead is valid and 40 days back has
        // always expired.
        val inDays = { days: Int -> format.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }.time) }
        assertTrue(NexiValidator.isExpirationDateValid(inDays(400)))
        assertFalse(NexiValidator.isExpirationDateValid(inDays(-40)))
        // Month 13 is refused.
        assertFalse(NexiValidator.isExpirationDateValid("13/30"))

        assertTrue(NexiValidator.isPinValid("123456"))
        // A PIN must be six digits; a letter fails.
        assertFalse(NexiValidator.isPinValid("12345a"))
        assertTrue(NexiValidator.isOtpValid("a1b2c3"))
        // An OTP may mix letters and digits but must be six characters; five fail.
        assertFalse(NexiValidator.isOtpValid("12345"))
    }
}

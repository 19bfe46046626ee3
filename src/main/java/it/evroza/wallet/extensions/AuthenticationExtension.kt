package it.evroza.wallet.extensions

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.auth.BiometricsManager
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.calls.AuthenticationCalls
import it.evroza.wallet.preferences.PreferencesKeys
import it.evroza.wallet.preferences.SecurePreferences
import it.evroza.wallet.security.AuthenticatorManager
import it.evroza.wallet.state.AuthLevel
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.validation.NexiValidator
import it.evroza.wallet.utils.view.WalletAuthActivity
import it.evroza.wallet.utils.view.WebViewUrlFactory

/**
 * Enrolment (SSO, OTP, PIN), login with the PIN or biometrics, logout and user deletion. Every
 * operation first runs the state check; on failure the check reports through the error callback
 * and returns null, so nothing else runs.
 */
object AuthenticationExtension {

    /**
     * The OTP of the authenticator account, unlocked with the PIN, logs the enrolled user in.
     */
    fun NexiWallet.login(
        context: Context,
        pin: String,
        onSuccess: () -> Unit,
        onError: (error: NexiError) -> Unit
    ) {
        // Needs an enrolled user. The PIN unlocks an OTP, and only that OTP is sent for the token
        // login.
        stateManager.checkReadyOrNull(context, setOf(AuthLevel.ENROLLED), onError = onError)?.let {
            AuthenticatorManager.generateOtp(context, pin, { otp ->
                with(AuthenticationCalls) { ApiManager.tokenLogin(context, otp, onSuccess, onError) }
            }, onError)
        }
    }

    fun NexiWallet.logout(
        context: Context,
        onSuccess: () -> Unit,
        onError: (error: NexiError) -> Unit
    ) {
        stateManager.checkReadyOrNull(context, setOf(AuthLevel.AUTHENTICATED), onError = onError)?.let {
            with(AuthenticationCalls) { ApiManager.logout(context, onSuccess) }
        }
    }

    /**
     * Last enrolment step, after [verifyOtpSSOLight]: the seed becomes an authenticator account
     * under the PIN, whose first OTP finalizes the enrolment.
     */
    fun NexiWallet.createPin(
        context: Context,
        pin: String,
        onSuccess: () -> Unit,
        onError: (error: NexiError) -> Unit
    ) {
        // Only a guest can create the PIN. It is checked before anything is provisioned.
        stateManager.checkReadyOrNull(context, setOf(AuthLevel.GUEST), onError = onError)?.let {
            if (!NexiValidator.isPinValid(pin)) {
                ErrorLauncher.runNexiError(NexiError.DATA_FORMAT_ERROR, onError)
                // Returns from createPin itself, because let is inline, so provisioning never
                // runs.
                return
            }
            // Provision, OTP, finalize and status update run strictly in order. Each step runs
            // only on the previous one's success.
            AuthenticatorManager.provision(context, pin, {
                AuthenticatorManager.generateOtp(context, pin, { otp ->
                    with(AuthenticationCalls) {
                        ApiManager.finalizeEnroll(context, otp, {
                            ApiManager.updateEnrollmentStatus(context, onSuccess, onError)
                        }, onError)
                    }
                }, onError)
            }, onError)
        }
    }

    /**
     * The biometric prompt unlocks the PIN kept by [setBiometricStatus], which then logs in.
     */
    fun NexiWallet.loginWithBiometrics(
        fragment: Fragment,
        onSuccess: () -> Unit,
        onError: (error: NexiError) -> Unit
    ) {
        val context = fragment.requireContext()
        stateManager.checkReadyOrNull(context, setOf(AuthLevel.ENROLLED), onError = onError)?.let {
            // Biometrics must be enabled before the prompt is shown.
            if (!stateManager.isBiometricEnabled(context)) {
                ErrorLauncher.runNexiError(NexiError.BIOMETRIC_UNLOCK_NOT_ENABLED, onError)
                return
            }
            BiometricsManager.authenticate(fragment, {
                // The stored PIN goes through login, so its ENROLLED check runs again.
                SecurePreferences.retrieve(context, PreferencesKeys.PIN, { pin -> login(context, pin, onSuccess, onError) }, onError)
            }, onError)
        }
    }

    /**
     * Enabling keeps the PIN under the keystore's key; disabling drops it.
     */
    fun NexiWallet.setBiometricStatus(
        context: Context,
        enabled: Boolean,
        pin: String? = null,
        onSuccess: () -> Unit,
        onError: (error: NexiError) -> Unit
    ) {
        stateManager.checkReadyOrNull(context, setOf(AuthLevel.ENROLLED, AuthLevel.AUTHENTICATED), onError = onError)?.let {
            if (!enabled) {
                // Disabling needs no PIN.
                stateManager.resetBiometricStatus(context)
                onSuccess()
            } else if (pin == null || !NexiValidator.isPinValid(pin)) {
                ErrorLauncher.runNexiError(NexiError.DATA_FORMAT_ERROR, onError)
            } else {
                SecurePreferences.save(context, PreferencesKeys.PIN, pin, {
                    // The enabled flag is saved only after the PIN is stored, so it is never set
                    // here without a stored PIN.
                    stateManager.saveBiometricStatus(context, true)
                    onSuccess()
                }, onError)
            }
        }
    }

    /**
     * The user signs in at the SSO page; its redirect carries the code that gives the enrolment
     * token, and the enrolment then sends the user an OTP for [verifyOtpSSOLight].
     */
    fun NexiWallet.startSSOEnrollmentLight(
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (error: NexiError) -> Unit
    ) {
        stateManager.checkReadyOrNull(activity, setOf(AuthLevel.GUEST), onError = onError)?.let {
            WalletAuthActivity.start(activity, WebViewUrlFactory.buildNexiAuth(activity), false) { url ->
                val code = Uri.parse(url).getQueryParameter("code")
                // A redirect without a code query parameter fails the enrolment.
                if (code == null) {
                    ErrorLauncher.runNexiError(NexiError.USER_ENROLLMENT_ERROR, onError)
                } else with(AuthenticationCalls) {
                    ApiManager.tokenEnroll(code, { ApiManager.startDeviceEnrollSSOLight(activity, onSuccess, onError) }, onError)
                }
            }
        }
    }

    /**
     * The OTP that the enrolment sent; then the device's key is uploaded, the server's key fetched
     * and the device enrolled, which gives the seed for [createPin].
     */
    fun NexiWallet.verifyOtpSSOLight(
        context: Context,
        otp: String,
        onSuccess: () -> Unit,
        onError: (error: NexiError) -> Unit
    ) {
        stateManager.checkReadyOrNull(context, setOf(AuthLevel.GUEST), onError = onError)?.let {
            with(AuthenticationCalls) {
                // The OTP is checked first; then key upload, server keys and device enrolment
                // follow, each only after the previous step succeeds.
                ApiManager.verifyOtpSSOLight(otp, {
                    ApiManager.uploadPublicKey({
                        ApiManager.getJWKS({ ApiManager.deviceEnroll(context, onSuccess, onError) }, onError)
                    }, onError)
                }, onError)
            }
        }
    }

    fun NexiWallet.deleteUser(
        context: Context,
        onSuccess: () -> Unit,
        onError: (error: NexiError) -> Unit
    ) {
        stateManager.checkReadyOrNull(context, setOf(AuthLevel.AUTHENTICATED), onError = onError)?.let {
            with(AuthenticationCalls) { ApiManager.deleteUser(context, onSuccess, onError) }
        }
    }
}

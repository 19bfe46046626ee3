package it.evroza.wallet.models.auth

import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.utils.log.ErrorLauncher

/**
 * Biometric unlock of the wallet; clearing it drops the biometric flag and the PIN kept for it.
 */
object BiometricsManager {

    /**
     * Shows the biometric prompt over [fragment]; a cancel or the negative button gives
     * CANCELED_BY_USER, any other prompt error AUTH_ERROR.
     */
    fun authenticate(fragment: Fragment, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            // onAuthenticationFailed is not overridden, so a rejected attempt reports nothing.
            // Only a success or an error reaches the caller.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                // Both ERROR_USER_CANCELED and ERROR_NEGATIVE_BUTTON count as a user cancel. Every
                // other error code of the prompt becomes AUTH_ERROR.
                val canceled = errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON
                ErrorLauncher.runNexiError(if (canceled) NexiError.CANCELED_BY_USER else NexiError.AUTH_ERROR, onError)
            }
        }
        // The main executor runs the callbacks on the UI thread. requireContext throws if the
        // fragment is not attached.
        BiometricPrompt(fragment, ContextCompat.getMainExecutor(fragment.requireContext()), callback)
            .authenticate(BiometricPrompt.PromptInfo.Builder().setTitle("Wallet").setNegativeButtonText("Cancel").build())
    }

    fun clear(context: Context) {
        NexiWallet.stateManager.resetBiometricStatus(context)
    }
}

/*
 * Wraps an external authentication client to provision an account, reset its PIN, generate
 * one-time passwords and delete the account. Each method launches its work in a new IO coroutine
 * scope and reports back through callbacks that run on that IO thread. Failures are logged and
 * mapped to a NexiError, which is handed to ErrorLauncher together with the error callback. The
 * account id comes from NexiWallet.stateManager, and provisioning reads the seed and nonce from
 * UserEnrollmentDataHolder, which must be filled beforehand.
 */
package it.evroza.wallet.security

import android.content.Context
import android.os.Looper
import android.util.Log

import auth.account.AccountInfo
import auth.account.AuthClient

import com.aa.foundation.lib.AccountException
import com.instacart.library.truetime.TrueTime

import otp.Provisioner

import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.utils.WalletConstants.NTP_SERVER
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.andLog
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.log.NexiLogger

import java.util.Hashtable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NexiAuthenticator {
    companion object {

        private var authenticator: AuthClient? = null

        /**
         * The result is never stored in authenticator, so each call builds a new AuthClient.
         */
        private fun getAuthenticator(context: Context) =
            authenticator
                ?: AuthClient(context) { NexiWallet.stateManager.getFirebaseToken(context) }
    }


    /**
     * Sends the enrollment seed, the nonce and the current environment's base URL together with
     * the PIN; any exception becomes USER_ENROLLMENT_ERROR.
     */
    fun provision(context: Context, pin: String, onSuccess: (AccountInfo) -> Unit, onError: (NexiError) -> Unit) {
        // onSuccess runs on an IO thread, not the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val accountInfo = try {
                getAuthenticator(context).provisionAccount(
                    UserEnrollmentDataHolder.seed,
                    ApiManager.environment.baseUrl,
                    UserEnrollmentDataHolder.nonce,
                    pin
                )
            } catch (e: Exception) {
                NexiLogger.log(TAG, "ERROR $e on provision from the authenticator", Log.ERROR)
                // Returning from launch here keeps onSuccess from running after a failure.
                return@launch ErrorLauncher.runNexiError(NexiError.USER_ENROLLMENT_ERROR, onError)
            }

            onSuccess(accountInfo.andLog("Account provisioned"))
        }
    }

    fun resetPin(context: Context, oldPin: String, newPin: String, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A fresh Provisioner is built for each reset instead of going through
                // getAuthenticator.
                Provisioner(context).resetPin(
                    NexiWallet.stateManager.getBroadcomAccountId(context),
                    oldPin,
                    newPin
                )
                // Runs on an IO thread. Any exception from resetPin is reported as NOT_CHANGED, whatever
                // its cause.
                onSuccess()
            } catch (e: Exception) {
                ErrorLauncher.runNexiError(NexiError.NOT_CHANGED, onError)
            }
        }

    }

    fun generateOtp(
        context: Context,
        pin: String,
        onOtpGenerated: (String) -> Unit,
        onError: (NexiError) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // Stays null if the time lookup fails; the OTP is then requested without a time
            // parameter.
            var time: String? = null
            try {
                try {
                    // Queries the NTP host before generating the OTP; an exception here is caught
                    // on its own, so it never stops OTP generation.
                    TrueTime.build().withNtpHost(NTP_SERVER).withConnectionTimeout(8000).initialize()
                    // The clock reading in epoch milliseconds, written as a decimal string.
                    time = TrueTime.now().time.toString()
                } catch (e: Exception) {
                    NexiLogger.log(TAG, "Error $e for getting time from TrueTime", Log.ERROR)
                }

                NexiLogger.log(TAG, "OTP Generated in this time: $time", Log.DEBUG)

                val params = Hashtable(
                    mapOf(
                        "mode" to "sign"
                    )
                )
                // Hashtable rejects null values, so time is only added when it exists.
                time?.let {
                    params.put("time", it)
                }

                NexiLogger.log(TAG, "OTP Generated send this params: $params to Broadcom", Log.DEBUG)

                val authToken = getAuthenticator(context).generateOtp(
                    NexiWallet.stateManager.getBroadcomAccountId(context), pin, params

                )

                onOtpGenerated(authToken.andLog("OTP Generated"))
            } catch (e: Exception) {
                NexiLogger.log(TAG, "ERROR $e on generateOTP from Broadcom", Log.ERROR)
                // A wrong PIN does not open the stored key (authenticator error 35).
                val error = if ((e as? AccountException)?.code == 35) NexiError.WRONG_CREDENTIALS else NexiError.GENERIC_ERROR
                ErrorLauncher.runNexiError(error, onError)
            }
        }
    }

    fun clear(
        context: Context,
        onSuccess: () -> Unit,
        onError: (NexiError) -> Unit
    ) {
        // Read before the coroutine starts, since the caller may clear the preferences right after.
        val accountId = NexiWallet.stateManager.getBroadcomAccountId(context)
        CoroutineScope(Dispatchers.IO).launch {
            // Pooled IO threads may already have a Looper, and a second Looper.prepare on the same
            // thread throws, so one is prepared only when missing.
            Looper.myLooper() ?: Looper.prepare()
            try {
                // With a blank account id nothing is deleted, yet onSuccess still runs.
                if (!accountId.isBlank())
                    getAuthenticator(context).deleteAccount(accountId)
                onSuccess()
            } catch (e: Exception) {
                NexiLogger.log(TAG, e.stackTraceToString(), Log.ERROR)
                ErrorLauncher.runNexiError(NexiError.NOT_DELETED, onError)
            }
        }
    }

}

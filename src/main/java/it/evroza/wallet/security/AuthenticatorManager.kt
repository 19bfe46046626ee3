/*
 * Runs provisioning, OTP generation, PIN reset and clearing through one authenticator, bracketing
 * each with the wallet state manager's call counter. Each method starts a call and delegates.
 * Whichever callback fires ends the call before the caller is told. Errors pass to
 * ErrorLauncher.runNexiError along with the caller's onError.
 */
package it.evroza.wallet.security

import android.content.Context
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.utils.log.ErrorLauncher

object AuthenticatorManager {

	/**
	 * init must run before any other method, or reading this lateinit property throws
	 * UninitializedPropertyAccessException; calling init again replaces the instance.
	 */
	private lateinit var nexiAuthenticator: NexiAuthenticator

	fun init() {
		nexiAuthenticator = NexiAuthenticator()
	}

	fun provision(
		context: Context,
		pin: String,
		onSuccess: () -> Unit,
		onError: (nexiError: NexiError) -> Unit
	) {
		// Every startCall is paired with an endCall in the callbacks.
		NexiWallet.stateManager.startCall()
		nexiAuthenticator.provision(context, pin, {
			// The returned id is stored before the call ends and before onSuccess runs.
			NexiWallet.stateManager.saveBroadcomAccountId(context, it.id)
			NexiWallet.stateManager.endCall()
			onSuccess()
		}, { error ->
			NexiWallet.stateManager.endCall()
			ErrorLauncher.runNexiError(error, onError)
		})
	}

	fun generateOtp(
		context: Context,
		pin: String,
		onSuccess: (otp: String) -> Unit,
		onError: (nexiError: NexiError) -> Unit
	) {
		NexiWallet.stateManager.startCall()
		nexiAuthenticator.generateOtp(context, pin, { otp ->
			NexiWallet.stateManager.endCall()
			onSuccess(otp)
		}, { error ->
			NexiWallet.stateManager.endCall()
			ErrorLauncher.runNexiError(error, onError)
		})
	}

	fun resetPin(
		context: Context,
		oldPin: String,
		newPin: String,
		onSuccess: () -> Unit,
		onError: (nexiError: NexiError) -> Unit
	) {
		NexiWallet.stateManager.startCall()
		nexiAuthenticator.resetPin(context, oldPin, newPin, {
			NexiWallet.stateManager.endCall()
			onSuccess()
		}, { error ->
			NexiWallet.stateManager.endCall()
			ErrorLauncher.runNexiError(error, onError)
		})
	}

	/**
	 * Both callbacks default to no-ops, so callers may ignore the outcome.
	 */
	fun clear(context: Context, onSuccess: () -> Unit = {}, onError: (nexiError: NexiError) -> Unit = {}) {
		NexiWallet.stateManager.startCall()
		nexiAuthenticator.clear(context, {
			NexiWallet.stateManager.endCall()
			onSuccess()
		}, { error ->
			NexiWallet.stateManager.endCall()
			ErrorLauncher.runNexiError(error, onError)
		})
	}
}

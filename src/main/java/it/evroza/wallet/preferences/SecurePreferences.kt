package it.evroza.wallet.preferences

import android.content.Context
import android.os.Looper
import android.util.Log
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.security.EncryptionManager
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.log.NexiLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Secure Preferences
 * This class manages the secure saving and retrieval of preferences.
 */
object SecurePreferences {

    /**
     * Save a String in a secure way.
     * The String is encrypted with [EncryptionManager.encrypt] function before being stored.
     */
    internal fun save(
        context: Context,
        key: String,
        value: String,
        onSuccess: () -> Unit = {},
        onError: (NexiError) -> Unit = {},
    ) {
        try {
            // Runs on a background dispatcher, so save returns before encryption finishes;
            // onSuccess and onError are invoked later from a worker thread, not the caller's.
            val coroutineScope = CoroutineScope(Dispatchers.Default)
            coroutineScope.launch {
                // Worker threads have no Looper; one is prepared so that code in the block that
                // needs one for the current thread can run there.
                if (Looper.myLooper() == null) Looper.prepare()
                try {
                    NexiLogger.log(TAG, "Saving SecurePreference value for key $key", Log.INFO)
                    // resume is called synchronously inside the block, so this suspends for no
                    // time and just yields the encrypted string.
                    val encryptedData = suspendCoroutine { continuation ->
                        continuation.resume(EncryptionManager.encrypt(value, context))
                    }
                    Preferences.save(context, key, encryptedData)
                    NexiLogger.log(TAG, "SecurePreference value for key $key saved", Log.INFO)
                    onSuccess()
                }
                catch (exception: Exception) {
                    NexiLogger.log(TAG, "Exception: ${exception.message}, ${exception.stackTraceToString()}", Log.ERROR)
                    NexiLogger.log(TAG, "Failed while saving SecurePreference value for key $key", Log.ERROR)
                    // Any failure inside the coroutine, including encryption or storage, is
                    // reported as BIOMETRIC_UNLOCK_NOT_ENABLED.
                    ErrorLauncher.runNexiError(NexiError.BIOMETRIC_UNLOCK_NOT_ENABLED, onError)
                }
            }
        } catch (e: Exception) {
            // Only catches failures while creating or launching the coroutine; errors raised
            // inside it are handled by the inner catch.
            ErrorLauncher.runNexiError(NexiError.NOT_CHANGED, onError)
        }
    }

    /**
     * Retrieve a String in a secure way.
     * The String is decrypted with [EncryptionManager.decrypt] function.
     */
    internal fun retrieve(
        context: Context,
        key: String,
        onSuccess: (String) -> Unit = {},
        onError: (NexiError) -> Unit = {},
    ) {
        try {
            NexiLogger.log(TAG, "Retrieving SecurePreference value for key $key", Log.INFO)
            // A missing key is thrown as an exception so it reaches the same RETRIEVE_ERROR path
            // as a decryption failure.
            val encryptedData = Preferences.retrieve<String>(context, key, PreferenceType.STRING) ?: throw Exception("$key not found")
            // Unlike save, this runs synchronously on the caller's thread.
            onSuccess(EncryptionManager.decrypt(encryptedData, context))
        } catch (e: Exception) {
            ErrorLauncher.runNexiError(NexiError.RETRIEVE_ERROR, onError)
        }
    }

    /**
     * Clear the secret key used by [EncryptionManager].
     * After this method is called, information encrypted with this key cannot be recovered anymore.
     */
    internal fun clear(
        onSuccess: () -> Unit = {},
        onError: (NexiError) -> Unit = {},
    ) {
        try {
            EncryptionManager.clear()
            onSuccess()
        } catch (e: Exception) {
            ErrorLauncher.runNexiError(NexiError.NOT_DELETED, onError)
        }
    }
}

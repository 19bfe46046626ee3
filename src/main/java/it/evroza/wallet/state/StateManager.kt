package it.evroza.wallet.state

import android.content.Context
import androidx.lifecycle.MutableLiveData
import it.evroza.wallet.models.error.NexiError

/**
 * Most values here are read per call from shared preferences, so methods that touch storage take a
 * Context, while the in-memory session values do not.
 */
interface StateManager {
    /**
     * Get the currently logged username
     * @param context The app context
     * @return The logged username (or "" if none)
     */
    fun getUsername(context: Context): String

    /**
     * The current Wallet session id
     */
    var sessionId: String

    /**
     * The current Wallet access token
     */
    var accessToken: String

    /**
     * The current Wallet user authentication status
     */
    val isAuthenticated: Boolean

    /**
     * Check if a user is enrolled to the wallet on this device
     *
     * @param context The app context
     * @return The Enrollement status
     */
    fun isEnrolled(context: Context): Boolean

    /**
     * The current Wallet customer name
     */
    var customerName: String

    /**
     * The app id
     */
    var appId: String

    /**
     * Whether the Wallet is configured and ready or not
     *
     */
    val isConfigured: Boolean

    /**
     * The number of concurrent calls
     *
     */
    var activeCalls: Int

    /**
     * A LiveData state telling whether any call is active
     */
    val _isBusy: MutableLiveData<Boolean>

    /**
     * Check if Biometric authenticator has been correctly activated
     * @param context The app context
     * @return The activation status
     */
    fun isBiometricEnabled(context: Context): Boolean

    /**
     * Update Biometric authenticator activation status
     * @param context The app context
     * @param value The updated activation status
     * @return The successful update state
     */
    fun saveBiometricStatus(context: Context, value: Boolean): Boolean

    /**
     * Reset the Biometric authenticator activation status
     * @param context The app context
     */
    fun resetBiometricStatus(context: Context)

    /**
     * Clear all the information related to the current user. The Firebase token is kept.
     *
     * @param context The app context
     */
    fun clearState(context: Context)

    /**
     * Return the current version of the Wallet SDK
     *
     */
    val version: String

    /**
     * Verify the current state of the wallet in respect of a set of required [AuthLevel]
     * @param context The app context
     * @param requiredAuthLevels The set of acceptable [AuthLevel]
     * @param onError Callback receiving the specific [NexiError] in case of failure
     * @return The confirmation of correct status or null
     * - true -> Wallet is correctly configured and in one of the required [AuthLevel], or the explicit
     *  ./> [bypassAuthLevel] has been declared
     * - null -> Wallet is not correctly configured (e.g. it is missing the [customerName] or [appId])
     *  or it is not in one of the required [AuthLevel]
     *
     */
    fun checkReadyOrNull(
        context: Context,
        requiredAuthLevels: Set<AuthLevel>,
        bypassAuthLevel: Boolean = false,
        onError: (NexiError) -> Unit
    ): Boolean?

    /**
     * Store the [username] in the local Wallet shared preferences
     *
     * @param context The app context
     * @param username The current username
     * @return The successful update state
     */
    fun saveUsername(context: Context, username: String): Boolean

    /**
     * Store the [deviceId] in the local Wallet shared preferences
     *
     * @param context The app context
     * @param deviceId The generated device id
     * @return The successful update state
     */
    fun saveDeviceId(context: Context, deviceId: String): Boolean

    /**
     * Store the [broadcomAccountId] in the local Wallet shared preferences
     *
     * @param context The app context
     * @param broadcomAccountId The generated Broadcom account id
     * @return The successful update state
     */
    fun saveBroadcomAccountId(context: Context, broadcomAccountId: String): Boolean
    /**
     * Get the Broadcom account id
     *
     * @param context The app context
     * @return The stored Broadcom account id (or "" if none)
     */
    fun getBroadcomAccountId(context: Context): String

    /**
     * Get the Firebase token
     *
     * @param context The app context
     * @return The stored FCM Token (or "" if none)
     */
    fun getFirebaseToken(context: Context): String

    /**
     * Get the device id, generating and storing a new one if none is available
     *
     * @param context The app context
     * @return The device id
     */
    fun getDeviceId(context: Context): String

    /**
     * Store the [firebaseToken] in the local Wallet shared preferences
     *
     * @param context The app context
     * @param firebaseToken The FCM token
     * @return The successful update state
     */
    fun saveFirebaseToken(context: Context, firebaseToken: String): Boolean

    /**
     * Increase the [activeCalls] count
     */
    fun startCall() {}

    /**
     * Decrease the [activeCalls] count
     */
    fun endCall() {}

    /**
     * Get the current [AuthLevel] status
     * @param context The app context
     * @return The current [AuthLevel]
     */
    fun getCurrentAuthLevel(context: Context): AuthLevel
}

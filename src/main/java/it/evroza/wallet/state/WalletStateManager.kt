package it.evroza.wallet.state

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.auth.BiometricsManager
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.preferences.PreferenceType
import it.evroza.wallet.preferences.Preferences
import it.evroza.wallet.preferences.PreferencesKeys
import it.evroza.wallet.security.AuthenticatorManager
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.log.NexiLogger
import java.util.UUID

/**
 * The class encapsulating and managing the Wallet status, so that the same information is more
 * easily accessed by other classes
 *
 */
object WalletStateManager : StateManager {

    // Storage vars
    override val _isBusy: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * customerName and appId live only in memory. A new process starts unconfigured until both are
     * set again, and a value made only of spaces counts as missing.
     */
    override var customerName: String = ""
    override var appId: String = ""

    private var _username = ""
    /**
     * Only the set or reset state is logged, never the token itself. A token made only of
     * whitespace counts as reset and leaves the user unauthenticated.
     */
    override var accessToken: String = ""
        set(value) {
            val fb = if (value.isBlank()) "reset" else "set"
            NexiLogger.log(this.TAG, "Access Token has been $fb")
            field = value
        }
    override var sessionId: String = ""
        set(value) {
            // Unlike the access token, the session id value itself is written to the log.
            val fb = if (value.isBlank()) "reset" else "set to $value"
            NexiLogger.log(this.TAG, "sessionId has been $fb")
            field = value
        }
    override val isAuthenticated: Boolean get() = !accessToken.isBlank()

    /**
     * Read a value of the given [PreferenceType] from the Wallet shared preferences, logging it
     */
    private fun readPreference(context: Context, key: String, type: PreferenceType): Any? {
        // Absent keys come back as the type default (false, "", 0), so callers cannot tell a
        // stored default from a missing key.
        val sharedPreferences = context.getSharedPreferences("NexiWalletPreferences", Context.MODE_PRIVATE)
        val value: Any? = when (type) {
            PreferenceType.BOOLEAN -> sharedPreferences.getBoolean(key, false)
            PreferenceType.STRING -> sharedPreferences.getString(key, "")
            PreferenceType.INT -> sharedPreferences.getInt(key, 0)
            PreferenceType.LONG -> sharedPreferences.getLong(key, 0L)
            PreferenceType.FLOAT -> sharedPreferences.getFloat(key, 0.0f)
        }
        NexiLogger.log(Preferences.TAG, "Retrieved preference value for key $key = $value", Log.INFO)
        return value
    }

    /**
     * Get the Device Id, if available. Otherwise, generate and store one
     * @return The deviceId
     */
    override fun getDeviceId(context: Context): String {
        var deviceId = readPreference(context, PreferencesKeys.DEVICE_ID, PreferenceType.STRING) as? String
        // Generating and saving happen only on an empty read, so later calls return the same id.
        // If the save fails, each call creates a new one.
        if (deviceId.isNullOrEmpty()) {
            deviceId = NexiWallet.systemUtils.randomDeviceId()
            saveDeviceId(context, deviceId)
        }
        return deviceId
    }

    override fun saveDeviceId(context: Context, value: String): Boolean {
        return Preferences.save(context, PreferencesKeys.DEVICE_ID, value)
    }

    /**
     * Get the Broadcom Account Id, if available. Otherwise, empty
     * @return The broadcomAccountId
     */
    override fun getBroadcomAccountId(context: Context): String =
        readPreference(context, PreferencesKeys.BROADCOM_ACCOUNT_ID, PreferenceType.STRING) as? String ?: ""

    override fun saveBroadcomAccountId(context: Context, value: String): Boolean {
        return Preferences.save(context, PreferencesKeys.BROADCOM_ACCOUNT_ID, value)
    }

    /**
     * Get the Firebase Token, if available. Otherwise, empty
     * @return The firebaseToken
     */
    override fun getFirebaseToken(context: Context): String =
        readPreference(context, PreferencesKeys.FIREBASE_TOKEN, PreferenceType.STRING) as? String ?: ""

    override fun saveFirebaseToken(context: Context, value: String): Boolean {
        return Preferences.save(context, PreferencesKeys.FIREBASE_TOKEN, value)
    }

    override val isConfigured: Boolean get() = !customerName.isBlank() && !appId.isBlank()
    /**
     * Only an empty username means not enrolled. A username made only of spaces still counts as
     * enrolled here, although getUsername reloads it from storage every time.
     */
    override fun isEnrolled(context: Context): Boolean = getUsername(context) != ""

    override var activeCalls: Int = 0
        set(value) {
            // Negative values are dropped without any change, so an extra endCall at zero leaves
            // the count at 0. _isBusy is posted, since calls end on network and IO threads.
            if (value >= 0) {
                NexiLogger.log(this.TAG, "There are now $value concurrent calls")
                _isBusy.postValue(value > 0)
                field = value
            }
        }

    /**
     * Get the current [AuthLevel] status
     * @return The current [AuthLevel]
     */
    override fun getCurrentAuthLevel(context: Context): AuthLevel {
        // A valid access token wins even when no username is stored, which yields AUTHENTICATED
        // with no enrollment.
        return if (isAuthenticated) {
            AuthLevel.AUTHENTICATED
        } else if (isEnrolled(context)) {
            AuthLevel.ENROLLED
        } else {
            AuthLevel.GUEST
        }
    }

    /**
     * Get the registered Wallet username
     *
     */
    override fun getUsername(context: Context): String {
        // The cached username is reloaded from storage only while it is blank, so a stored empty
        // value is read again on every call.
        if (_username.isBlank()) {
            _username = readPreference(context, PreferencesKeys.AUTHENTICATED_USER_IDENTIFIER, PreferenceType.STRING) as? String ?: ""
        }
        return _username
    }

    /**
     * Set the Wallet username
     *
     */
    override fun saveUsername(context: Context, value: String): Boolean {
        // The cache is updated before the save, so a failed save still leaves the new name in
        // memory for this process.
        _username = value
        return Preferences.save(context, PreferencesKeys.AUTHENTICATED_USER_IDENTIFIER, _username)
    }

    /**
     * Return the current version of the Wallet SDK
     *
     */
    override val version: String get() = "1.2.2 (26)"

    /**
     * Check if Biometric authenticator has been correctly activated
     *
     */
    override fun isBiometricEnabled(context: Context): Boolean =
        readPreference(context, PreferencesKeys.BIOMETRICS_STATUS, PreferenceType.BOOLEAN) as? Boolean ?: false

    /**
     * Update Biometric authenticator activation status
     *
     */
    override fun saveBiometricStatus(context: Context, value: Boolean): Boolean {
        return Preferences.save(context, PreferencesKeys.BIOMETRICS_STATUS, value)
    }

    /**
     * Reset the Biometric authenticator activation status
     *
     */
    override fun resetBiometricStatus(context: Context) {
        // The stored PIN is removed together with the biometric flag.
        Preferences.remove(context, PreferencesKeys.BIOMETRICS_STATUS, PreferencesKeys.PIN)
    }

    /**
     * Clear all the information related to the current user, preserving the Firebase token
     *
     */
    override fun clearState(context: Context) {
        // The token must be read before Preferences.clear wipes it, and written back afterward so
        // clearState keeps it.
        val fcmToken = getFirebaseToken(context)
        AuthenticatorManager.clear(context)
        BiometricsManager.clear(context)
        Preferences.clear(context)
        accessToken = ""
        _username = ""
        // A fresh random session id is assigned instead of a blank one, so a session id always
        // exists after clearing.
        sessionId = UUID.randomUUID().toString()
        UserEnrollmentDataHolder.clear()

        // Store the fcm token back after the preferences have been cleared
        saveFirebaseToken(context, fcmToken)
    }

    // Feature calls handler
    /**
     * Increase the [activeCalls] count
     *
     */
    override fun startCall() {
        activeCalls++
    }

    /**
     * Decrease the [activeCalls] count
     *
     */
    override fun endCall() {
        activeCalls--
    }

    /**
     * Verify the current state of the wallet in respect of a set of required [AuthLevel]
     * @param requiredAuthLevels The set of acceptable [AuthLevel]
     * @param onError Callback receiving the specific [NexiError] in case of failure
     * @return The confirmation of correct status or null
     * - true -> Wallet is correctly configured and in one of the required [AuthLevel], or the explicit
     *  ./> [bypassAuthLevel] has been declared
     * - null -> Wallet is not correctly configured (e.g. it is missing the [customerName] or [appId])
     *  or it is not in one of the required [AuthLevel]
     *
     */
    override fun checkReadyOrNull(
        context: Context,
        requiredAuthLevels: Set<AuthLevel>,
        bypassAuthLevel: Boolean,
        onError: (NexiError) -> Unit
    ): Boolean? = if (isConfigured) {
        // For example, requiredAuthLevels {ENROLLED} with a stored username but no token passes.
        // Add a token and the level becomes AUTHENTICATED, so the same check fails unless the
        // bypass is set.
        if (requiredAuthLevels.contains(getCurrentAuthLevel(context)) || bypassAuthLevel) {
            true
        } else {
            ErrorLauncher.runNexiError(NexiError.INCOMPATIBLE_USER_AUTH_LEVEL, onError)
            null
        }
    } else {
        // The configuration check comes first, so an unconfigured wallet always reports
        // WALLET_IS_NOT_CONFIGURED, even when the bypass is set.
        ErrorLauncher.runNexiError(NexiError.WALLET_IS_NOT_CONFIGURED, onError)
        null
    }

}

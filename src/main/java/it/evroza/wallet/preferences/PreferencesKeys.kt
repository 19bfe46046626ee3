/*
 * String key constants, all prefixed NW_, for cached wallet values such as the device id, the
 * logged-in user and the PIN.
 */
package it.evroza.wallet.preferences

object PreferencesKeys {

    // ---------- CACHING -----------------------------------------------------------

    const val DEVICE_ID = "NW_deviceId"
    const val AUTHENTICATED_USER_IDENTIFIER = "NW_loggedUser"
    const val PIN = "NW_pin"
    const val BROADCOM_ACCOUNT_ID = "NW_broadcomAccountId"
    const val BIOMETRICS_STATUS = "NW_biometricsStatus"
    const val FIREBASE_TOKEN = "NW_firebaseToken"
}

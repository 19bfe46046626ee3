/*
 * Lists the value kinds that Preferences.retrieve can read back.
 */
package it.evroza.wallet.preferences

internal enum class PreferenceType {
    INT, LONG, STRING, BOOLEAN, FLOAT
}

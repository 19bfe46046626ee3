/*
 * Stores, reads and deletes single values in the private shared-preferences file named by
 * SHARED_PREF_NAME, and logs each action with NexiLogger. save accepts only Boolean, String, Int,
 * Long and Float and returns false for other types. retrieve needs the caller to name the
 * PreferenceType that was stored.
 */
package it.evroza.wallet.preferences

import android.content.Context
import android.util.Log
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger

internal object Preferences {

    private const val SHARED_PREF_NAME = "NexiWalletPreferences"

    internal inline fun <reified T> save(
        context: Context,
        key: String,
        value: T
    ): Boolean {
        // The outer check rejects other types before any editor is opened; inside, Int, Long and
        // Float all pass as Number and are then split by the when.
        if (value is Boolean || value is String || value is Int || value is Long || value is Float) {
            val sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            if (value is Boolean) {
                editor.putBoolean(key, value)
            } else if (value is String) {
                editor.putString(key, value)
            } else if (value is Number) {
                when (value) {
                    is Int -> editor.putInt(key, value)
                    is Long -> editor.putLong(key, value)
                    is Float -> editor.putFloat(key, value)
                }
            }
            // apply writes asynchronously, so true means the change was queued, not that it
            // reached disk.
            editor.apply()
            NexiLogger.log(TAG, "Saved preference value for key $key", Log.INFO)
            return true
        } else {
            NexiLogger.log(
                TAG,
                "Type ${value!!.javaClass.simpleName} for preference $key not supported",
                Log.ERROR
            )
            return false
        }
    }

    internal inline fun <reified T> retrieve(
        context: Context,
        key: String,
        type: PreferenceType,
    ): T? {
        // A missing key yields the getter's default, for example 0 for INT rather than null, so
        // absence cannot be told apart from a stored default.
        val output: Any? = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).run {
            when (type) {
                PreferenceType.BOOLEAN -> getBoolean(key, false)
                PreferenceType.STRING -> getString(key, "")
                PreferenceType.INT -> getInt(key, 0)
                PreferenceType.LONG -> getLong(key, 0)
                PreferenceType.FLOAT -> getFloat(key, 0F)
            }
        }
        NexiLogger.log(TAG, "Retrieved preference value for key $key", Log.INFO)
        // The safe cast returns null when T does not match the kind read, for example type LONG
        // read as Int gives null rather than a converted number.
        return output as? T?
    }

    internal fun remove(
        context: Context,
        vararg keys: String,
    ) {
        // Each key gets its own editor and apply; an empty keys list does nothing.
        keys.forEach {
            context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().remove(it).apply()
            NexiLogger.log(TAG, "Removed preference value for key $it", Log.INFO)
        }
    }

    internal fun clear(
        context: Context,
    ) {
        context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply()
        NexiLogger.log(Unit.TAG, "Cleared Preferences", Log.INFO)
    }

}

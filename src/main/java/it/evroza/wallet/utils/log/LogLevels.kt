package it.evroza.wallet.utils.log

import android.util.Log
import androidx.annotation.IntDef

/**
 * The logging levels.
 * @see Log.VERBOSE
 * @see Log.DEBUG
 * @see Log.INFO
 * @see Log.WARN
 * @see Log.ERROR
 * @see Log.ASSERT
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT)
internal annotation class LogLevels

package dev.torverex.mobile.utils

import android.util.Log
import dev.torverex.mobile.Torverex

/**
 * Writes the SDK's messages to logcat under one tag. Silent while the logger option is off.
 */
object TorverexLogger {
    private const val TAG = "Torverex"

    private val enabled: Boolean
        get() = Torverex.getInstance().options.isLoggerEnabled

    fun verbose(message: String) {
        if (enabled) Log.v(TAG, message)
    }

    fun debug(message: String) {
        if (enabled) Log.d(TAG, message)
    }

    fun error(message: String) {
        if (enabled) Log.e(TAG, message)
    }

    fun error(message: String, throwable: Throwable) {
        if (enabled) Log.e(TAG, message, throwable)
    }
}

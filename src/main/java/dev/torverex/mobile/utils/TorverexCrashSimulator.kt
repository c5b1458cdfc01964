package dev.torverex.mobile.utils

/**
 * Lets an app try crash reporting: Torverex.crash.throwRuntimeException() crashes on purpose.
 */
object TorverexCrashSimulator {
    fun throwRuntimeException(): Nothing = throw RuntimeException("Torverex test crash")
}

/*
 * Classifies a crash model by the payload it carries.
 */
package dev.torverex.mobile.models

import androidx.annotation.Keep

/**
 * Checks log first, then feedback, then stack trace, so a model with several payloads takes the
 * first non-null one; with none it is UNKNOWN.
 */
internal val TorverexCrashModel.type: TorverexDataType
    get() {
        return if (this.log != null) {
            TorverexDataType.LOG
        } else if (this.feedback != null) {
            TorverexDataType.FEEDBACK
        } else if (this.stackTrace != null) {
            TorverexDataType.STACK_TRACE
        } else {
            TorverexDataType.UNKNOWN
        }
    }

@Keep
enum class TorverexDataType(val value: Int) {
    UNKNOWN(0), LOG(1), STACK_TRACE(2), FEEDBACK(3)
}

package dev.torverex.mobile.models

import androidx.annotation.Keep
import com.google.gson.reflect.TypeToken

internal val TorverexCrashModel.type: TorverexDataType
    get() {
        // Checked in this order, so a model holding several payloads reports LOG before FEEDBACK
        // before STACK_TRACE.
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
internal data class TorverexCrashModel(val feedback: TorverexFeedbackModel? = null, val log: TorverexLogModel? = null, val stackTrace: TorverexStackTraceModel? = null) {
    companion object {
        /**
         * Keeps the generic list type so Gson can parse a JSON array of crash models.
         */
        val type: TypeToken<ArrayList<TorverexCrashModel>> by lazy {
            object : TypeToken<ArrayList<TorverexCrashModel>>() {}
        }
    }
}

@Keep
enum class TorverexDataType(val value: Int) {
    UNKNOWN(0), LOG(1), STACK_TRACE(2), FEEDBACK(3)
}

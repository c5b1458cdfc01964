package dev.torverex.mobile.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

internal data class TorverexCrashModel(
    @SerializedName("device_uuid")
    val deviceUUID: String,
    @SerializedName("unique_user_id")
    val uniqueUserId: String? = "",
    @SerializedName("bundle_identifier")
    val bundleIdentifier: String,
    val device: TorverexDeviceModel? = null,
    val log: TorverexLogModel? = null,
    val feedback: TorverexFeedbackModel? = null,
    @SerializedName("stack_trace")
    val stackTrace: TorverexStackTraceModel? = null,
) {
    /**
     * Function to convert the [TorverexCrashModel] to a JSON string.
     *
     * @return string.
     */
    fun toJson(): String {
        // Gson leaves out null fields by default, so an absent device, log, feedback or stack
        // trace produces no key.
        return Gson().toJson(this)
    }

    companion object {
        /**
         * Function to convert a JSON string to an [TorverexCrashModel] object.
         *
         * @return [TorverexCrashModel].
         */
        fun fromJson(json: String?): TorverexCrashModel? {
            // Returns null for null or empty input. Gson skips Kotlin constructor defaults, so
            // missing keys leave fields null, even non-null ones.
            return Gson().fromJson(json, TorverexCrashModel::class.java)
        }
    }
}

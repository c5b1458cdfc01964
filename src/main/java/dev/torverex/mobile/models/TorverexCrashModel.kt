/*
 * Holds one crash report (device, user and app identity, plus optional log, feedback, device and
 * stack-trace parts) and converts it to and from JSON with Gson, under the snake_case keys set by
 * @SerializedName.
 */
package dev.torverex.mobile.models

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

@Keep
data class TorverexCrashModel(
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
        // With Gson's default settings, null parts are left out of the output.
        return Gson().toJson(this)
    }

    companion object {
        /**
         * The anonymous subclass keeps the ArrayList<TorverexCrashModel> type at runtime, so Gson
         * can parse a JSON array into a list. It is built once, on first use.
         */
        val type: TypeToken<ArrayList<TorverexCrashModel>> by lazy {
            object : TypeToken<ArrayList<TorverexCrashModel>>() {}
        }

        /**
         * Function to convert a JSON string to an [TorverexCrashModel] object.
         *
         * @return [TorverexCrashModel].
         */
        fun fromJson(json: String?): TorverexCrashModel? {
            // A null or empty input gives null.
            return Gson().fromJson(json, TorverexCrashModel::class.java)
        }
    }
}

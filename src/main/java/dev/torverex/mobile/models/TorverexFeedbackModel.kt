/*
 * Holds one feedback entry with a UUID, text, optional email and attachment strings, and converts
 * it to and from JSON with Gson.
 */
package dev.torverex.mobile.models

import androidx.annotation.Keep
import com.google.gson.Gson
import java.util.UUID

@Keep
data class TorverexFeedbackModel(val id: UUID, val text: String, val email: String? = null, val attachments: List<String> = emptyList()) {
    companion object {
        fun fromJson(json: String?): TorverexFeedbackModel? {
            // Gson returns null for null or empty input.
            return Gson().fromJson(json, TorverexFeedbackModel::class.java)
        }
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }
}

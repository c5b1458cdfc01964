/*
 * Pairs a logged event name with its string parameters.
 */
package dev.torverex.mobile.models

import androidx.annotation.Keep

@Keep
data class TorverexLogModel(val event: String, val params: Map<String, String>)

/*
 * Holds a crash report body, named "Android Crash Report" unless given another name.
 */
package dev.torverex.mobile.models

import androidx.annotation.Keep

@Keep
data class TorverexStackTraceModel(val name: String? = "Android Crash Report", val report: String? = null)

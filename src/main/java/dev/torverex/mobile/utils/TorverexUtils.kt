package dev.torverex.mobile.utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the whole file as UTF-8 text; the reader is closed even when reading fails.
 */
fun File.readTextAndClose(): String = bufferedReader().use { it.readText() }

/**
 * Formats epoch millis as ISO 8601 in UTC, for example 1970-01-01T00:00:00.000Z for 0.
 */
fun toISO8601String(millis: Long): String {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(Date(millis))
}

package dev.torverex.mobile.utils

/**
 * Shared constants across the app.
 */
object TorverexConstants {
    /**
     * Maximum number of images allowed.
     */
    val MAX_IMAGES = 4
}

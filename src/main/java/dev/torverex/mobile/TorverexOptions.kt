package dev.torverex.mobile

/**
 * Carry the main options available for configuring the crash, feedback and
 * log features of the application.
 *
 * @property isCrashEnabled Option to enable/disable the crash feature.
 * @property isFeedbackEnabled Option to enable/disable the feedback feature.
 * @property isLogEnabled Option to enable/disable the log feature.
 * @property isLoggerEnabled Option to enable/disable the logger.
 * @property baseUrl Address of the Torverex API that reports are sent to.
 */
class TorverexOptions(
    var isCrashEnabled: Boolean = true,
    var isFeedbackEnabled: Boolean = true,
    var isLogEnabled: Boolean = true,
    var isLoggerEnabled: Boolean = true,
    var baseUrl: String = "https://api.torverex.dev",
)

package dev.torverex.mobile

/**
 * Carry the main options available for configuring the crash, feedback and
 * log features of the application.
 *
 * @property isCrashEnabled Option to enable/disable the crash feature.
 * @property isFeedbackEnabled Option to enable/disable the feedback feature.
 * @property isLogEnabled Option to enable/disable the log feature.
 * @property isLoggerEnabled Option to enable/disable the logger.
 */
class TorverexOptions(
    var isCrashEnabled: Boolean = true,
    var isFeedbackEnabled: Boolean = true,
    var isLogEnabled: Boolean = true,
    var isLoggerEnabled: Boolean = true,
)

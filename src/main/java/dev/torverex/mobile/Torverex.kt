package dev.torverex.mobile

import android.app.Activity
import android.content.Context
import android.content.Intent

import dev.torverex.mobile.device.TorverexDevice
import dev.torverex.mobile.exceptions.TorverexExceptions
import dev.torverex.mobile.feedback.TorverexFeedbackActivity
import dev.torverex.mobile.models.TorverexCrashModel
import dev.torverex.mobile.models.TorverexDataType
import dev.torverex.mobile.models.TorverexLogModel
import dev.torverex.mobile.models.type
import dev.torverex.mobile.ui.TorverexAlertData
import dev.torverex.mobile.utils.ApiClient
import dev.torverex.mobile.utils.FilePart
import dev.torverex.mobile.utils.TorverexCrashSimulator
import dev.torverex.mobile.utils.TorverexLogger

import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Main SDK class that coordinates all Torverex functionality.
 * Singleton instance that must be initialized before use.
 */
class Torverex private constructor() {

    /**
     * Coroutines launched here are never cancelled. The scope lives as long as the singleton does.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    var options: TorverexOptions = TorverexOptions()

    companion object {
        @Volatile
        private var instance: Torverex? = null
        // Besides holding the key, a non-null value equal to the passed key marks the SDK as
        // already initialized.
        var apiKey: String? = null
        var userId: String? = null

        var crash: TorverexCrashSimulator = TorverexCrashSimulator

        // Double-checked locking. The @Volatile field makes an instance created inside the lock
        // visible to threads that read it without locking.
        fun getInstance(): Torverex =
            instance ?: synchronized(this) {
                instance ?: Torverex().also { instance = it }
            }
    }

    /**
     * Initializes the Torverex SDK with the provided API key and context.
     *
     * @param key The API key for authenticating requests.
     * @param context The application context.
     * @param handler An optional handler for showing alerts.
     * @param options Optional SDK options replacing the current ones.
     */
    fun initialize(
        key: String, context: Context, handler: TorverexAlertDialogHandler? = null,
        options: TorverexOptions? = null
    ) {
        // Only an identical key is skipped. A different key runs the whole setup again, but keeps
        // the uncaught-exception handler already installed instead of wrapping another around it.
        if (apiKey == key) {
            TorverexLogger.verbose("Torverex has already been initialized")
            return
        }

        if (options != null) {
            this.options = options
        }

        apiKey = key

        alertHandler = handler

        if (!this.options.isCrashEnabled) {
            TorverexLogger.debug("Torverex crash reporting disabled")
        } else {
            registerErrorHandler(context)
        }

        if (!this.options.isFeedbackEnabled) {
            TorverexLogger.debug("Torverex feedback reporting disabled")
        }

        if (!this.options.isLogEnabled) {
            TorverexLogger.debug("Torverex log reporting disabled")
        }

        TorverexLogger.debug("Torverex initialized")
    }

    internal var alertHandler: TorverexAlertDialogHandler? = null

    private var errorHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * Registers a custom error handler to catch uncaught exceptions and save stack traces.
     *
     * @param context The application context.
     */
    private fun registerErrorHandler(context: Context) {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        // Chains to the handler that was installed before, after the crash has been saved and
        // possibly sent. The previous handler usually ends the process, so it has to run last.
        // A handler installed by an earlier initialize is not wrapped again.
        if (errorHandler == null || defaultHandler !== errorHandler) {
            errorHandler = Thread.UncaughtExceptionHandler { thread, throwable ->
                handleUncaughtException(context, throwable)
                defaultHandler?.uncaughtException(thread, throwable)
            }
            Thread.setDefaultUncaughtExceptionHandler(errorHandler)
        }

        // Process any pending crash reports from previous app sessions
        processPendingCrashReports(context)
    }

    /**
     * Handles uncaught exceptions by saving them immediately and trying to send if possible.
     *
     * @param context The application context.
     * @param throwable The exception that occurred.
     */
    private fun handleUncaughtException(context: Context, throwable: Throwable) {
        // Options can be replaced by a later initialize call, so the flag is read when the crash
        // happens rather than when the handler was registered.
        if (!options.isCrashEnabled) return

        try {
            TorverexLogger.debug("Handling uncaught exception")

            // Save crash to file first
            val crashFile = TorverexExceptions.saveStackTraceAsJsonToFile(context, throwable)

            // Try to send the crash immediately
            try {
                val crashModel = TorverexExceptions.createCrashModel(context, throwable)
                // Blocks the crashing thread until the send finishes. A coroutine launched on the
                // background scope would likely be lost when the process dies.
                runBlocking {
                    sendReport(crashModel)
                }

                TorverexLogger.debug("Successfully sent crash report immediately")

                // If successful, delete the file
                if (crashFile.exists() && crashFile.delete()) {
                    TorverexLogger.debug("Deleted crash file after successful sending")
                }
            } catch (sendError: Exception) {
                TorverexLogger.error("Failed to send immediate crash report: ${sendError.message}")
                // File will be processed on next app start
            }
        } catch (e: Exception) {
            TorverexLogger.error("Error in crash handler: ${e.message}")
        }
    }

    /**
     * Reports a crash given as an error text and stack string instead of a Throwable. It follows
     * the same save-then-send order as handleUncaughtException.
     */
    fun sendCrash(context: Context, error: String, stack: String) {
        if (!options.isCrashEnabled) return

        try {
            TorverexLogger.debug("Handling uncaught exception with error: $error")

            // Save crash to file first
            val crashFile = TorverexExceptions.saveStackTraceAsJsonToFile(context, error, stack)

            // Try to send the crash immediately
            try {
                // The report is rebuilt from the saved file, so it has the same content as a
                // resend on a later start would have.
                val crashReport = TorverexExceptions.handleCrashReportFile(crashFile)
                runBlocking {
                    sendReport(crashReport)
                }

                TorverexLogger.debug("Successfully sent crash report immediately")

                // If successful, delete the file
                if (crashFile.exists() && crashFile.delete()) {
                    TorverexLogger.debug("Deleted crash file after successful sending")
                }
            } catch (sendError: Exception) {
                TorverexLogger.error("Failed to send immediate crash report: ${sendError.message}")
                // File will be processed on next app start
            }
        } catch (e: Exception) {
            TorverexLogger.error("Error in crash handler: ${e.message}")
        }
    }

    /**
     * Processes any crash reports that weren't sent in previous app sessions.
     * This is called during SDK initialization to handle crashes that occurred
     * before the app was restarted.
     *
     * @param context The application context.
     */
    private fun processPendingCrashReports(context: Context) {
        try {
            val crashFiles = TorverexExceptions.getLatestCrashReportPath(context)
            
            // Null and an empty list both mean there are no pending crash reports.
            if (crashFiles.isNullOrEmpty()) {
                return
            }
            
            TorverexLogger.debug("Found ${crashFiles.size} pending crash reports")
            
            for (file in crashFiles) {
                TorverexLogger.verbose("Processing crash report: ${file.path}")
                
                try {
                    val crashReport = TorverexExceptions.handleCrashReportFile(file)
                    // runReportWithLogger returns once the send is launched. The file is deleted
                    // only after the send has succeeded, so a failed send is retried on a later start.
                    runReportWithLogger(crashReport) {
                        file.delete()
                        TorverexLogger.debug("Successfully processed and deleted crash report: ${file.path}")
                    }
                    
                } catch (e: Exception) {
                    TorverexLogger.error("Failed to process crash report ${file.path}: ${e.message}")
                    // Continue processing other files even if one fails
                }
            }
            
            TorverexLogger.debug("All pending crash reports processed")
            
        } catch (e: Exception) {
            TorverexLogger.error("Error processing pending crash reports: ${e.message}")
        }
    }

    fun logEvent(context: Context, log: TorverexLogModel) {
        if (!options.isLogEnabled) return

        // The caller's thread is blocked while the model is prepared. The send itself runs in the
        // background, and the alert is shown on the caller's thread.
        runBlocking {
            val crashModel = TorverexDevice.prepareCrashModel(context).copy(
                log = log
            )

            runReportWithLogger(crashModel)

            alertHandler?.show(
                TorverexAlertData(
                    title = "Event",
                    description = log.event,
                    primaryActionText = "OK",
                    primaryAction = {}
                )
            )
        }
    }

    fun identifyUser(id: String) {
        userId = id

        TorverexLogger.debug("User identified: $userId")
    }

    fun showFeedbackModal(context: Context) {
        if (!options.isFeedbackEnabled) return

        try {
            // The feedback screen is started only from an Activity context. Other contexts just
            // log an error and nothing is shown.
            val activity = context as? Activity

            if (activity != null) {
                val intent = Intent(activity, TorverexFeedbackActivity::class.java)
                context.startActivity(intent)
            } else {
                TorverexLogger.error("Ensure Torverex is initialized correctly")
            }
        } catch (e: Exception) {
            TorverexLogger.error("ShowFeedbackModal Error: $e")
        }
    }

    /**
     * Sends the given report in the background and logs the outcome.
     *
     * @param data The report to send.
     * @param onSent Runs after the send has succeeded.
     */
    internal fun runReportWithLogger(data: TorverexCrashModel, onSent: () -> Unit = {}) {
        scope.launch {
            try {
                sendReport(data)
                TorverexLogger.debug("Report sent successfully")
                onSent()
            } catch (error: Throwable) {
                TorverexLogger.error("Error sending report: ${error.localizedMessage}")
            }
        }
    }

    /**
     * Sends a report to the endpoint matching its type via the ApiClient.
     *
     * @param data The report to send (log, crash, feedback).
     */
    suspend fun sendReport(data: TorverexCrashModel) {
        val dataType = data.type
        val apiClient = ApiClient()

        val path: String = when (dataType) {
            TorverexDataType.FEEDBACK ->
                "/feedback"
            TorverexDataType.LOG ->
                "/log"
            TorverexDataType.STACK_TRACE ->
                "/crash"
            else ->
                "/unknown"
        }

        TorverexLogger.verbose(data.toJson())

        try {
            val response: HttpResponse = when (dataType) {
                TorverexDataType.FEEDBACK -> {
                    val feedback = data.feedback
                        ?: throw Exception("Feedback data is null")

                    // Attachment paths are cleared from the JSON body because the file contents
                    // travel as separate multipart parts.
                    val feedbackWithoutAttachment = data.copy(
                        feedback = feedback.copy(
                            attachments = emptyList()
                        )
                    )

                    val files = feedback.attachments.map { filePath ->
                        // Each attachment is read fully into memory. A missing file throws an
                        // IOException, which is logged below as an I/O error and fails the whole
                        // report.
                        FilePart(
                            key = "attachments",
                            fileName = filePath,
                            bytes = File(filePath).readBytes()
                        )
                    }

                    apiClient.postMultipart(
                        path = path,
                        data = feedbackWithoutAttachment.toJson(),
                        files = files
                    )
                }
                TorverexDataType.LOG -> {
                    apiClient.post(
                        path = path,
                        data = data.toJson()
                    )
                }
                TorverexDataType.STACK_TRACE -> {
                    apiClient.post(
                        path = path,
                        data = data.toJson()
                    )
                }
                else -> {
                    throw Exception("Unknown report type")
                }
            }

            // Only 201 Created counts as success. Any other status, including 200, is turned into
            // an exception.
            if (response.status != HttpStatusCode.Created) {
                throw Exception(response.toString())
            }

        } catch (e: Exception) {
            when (e) {
                is UnknownHostException -> {
                    TorverexLogger.error("Network error: Unable to resolve host")
                }
                is ConnectException -> {
                    TorverexLogger.error("Network error: Connection refused")
                }
                is SocketTimeoutException -> {
                    TorverexLogger.error("Network error: Connection timeout")
                }
                is IOException -> {
                    TorverexLogger.error("Network error: I/O exception")
                }
                else -> {
                    TorverexLogger.error("Error sending report: $e")
                }
            }
            // The error is rethrown after logging so that callers can react. The crash paths keep
            // their file, and runReportWithLogger logs it a second time.
            throw e
        }
    }
}

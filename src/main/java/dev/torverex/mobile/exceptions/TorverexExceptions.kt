/*
 * Builds crash reports by joining device data from TorverexDevice.prepareCrashModel with
 * stack-trace text, and writes them as JSON into a ".torverex" folder under the app's external
 * Documents directory. The two save overloads share the file naming and folder setup, and differ
 * only in how the report text is built. getLatestCrashReportPath finds files by the same name
 * prefix and suffix, and handleCrashReportFile parses each one back into a TorverexCrashModel with
 * Gson.
 */
package dev.torverex.mobile.exceptions

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import dev.torverex.mobile.device.TorverexDevice
import dev.torverex.mobile.models.TorverexCrashModel
import dev.torverex.mobile.models.TorverexStackTraceModel
import dev.torverex.mobile.utils.TorverexLogger
import dev.torverex.mobile.utils.readTextAndClose
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

public object TorverexExceptions {

    /**
     * Writes the crash as JSON under Documents/.torverex and returns the file even when writing
     * failed, so it may be missing or partial.
     */
    public fun saveStackTraceAsJsonToFile(context: Context, throwable: Throwable): File {
        // The stamp only goes down to seconds, so two saves in the same second get the same name
        // and the later one overwrites the earlier.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "insta_crash_$timeStamp.json"
        // getLatestCrashReportPath rebuilds this same path, so the two must change together.
        val directory = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), ".torverex")

        // The result of mkdirs is ignored; if the folder can't be made, FileWriter fails and the
        // IOException is logged below.
        if (!directory.exists()) {
            directory.mkdirs()
        }

        val file = File(directory, fileName)

        try {
            val crashModel = createCrashModel(context, throwable)
            // use closes the writer even if serialization throws, but only IOException is caught,
            // so other exceptions reach the caller.
            FileWriter(file).use {
                Gson().toJson(crashModel, it)
            }

            TorverexLogger.debug("Crash saved to file: ${file.nameWithoutExtension}")
        } catch (e: IOException) {
            TorverexLogger.error("Error writing crash report to file", e)
        }

        return file
    }

    /**
     * Same flow as the Throwable overload, for a crash that arrives already split into error and
     * stack text.
     */
    public fun saveStackTraceAsJsonToFile(context: Context, error: String, stack: String): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "insta_crash_$timeStamp.json"
        val directory = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), ".torverex")

        if (!directory.exists()) {
            directory.mkdirs()
        }

        val file = File(directory, fileName)

        try {
            val crashModel = crashModelFromString(error, stack, context)
            FileWriter(file).use {
                Gson().toJson(crashModel, it)
            }
            TorverexLogger.debug("Crash saved to file: ${file.nameWithoutExtension}")
        } catch (e: IOException) {
            TorverexLogger.error("Error writing crash report to file", e)
        }

        return file
    }

    public fun createCrashModel(context: Context, throwable: Throwable): TorverexCrashModel {
        val stackTrace = TorverexStackTraceModel(
            report = getStackTraceString(throwable),
        )

        // copy keeps every device field and replaces only stackTrace.
        return TorverexDevice.prepareCrashModel(context).copy(stackTrace = stackTrace)
    }

    public fun crashModelFromString(error: String, stack: String, context: Context): TorverexCrashModel {
        val stackTrace = TorverexStackTraceModel(
            report = "Error:\n$error\n\nStack:\n$stack",
        )

        return TorverexDevice.prepareCrashModel(context).copy(stackTrace = stackTrace)
    }


    private fun getStackTraceString(throwable: Throwable): String = throwable.stackTraceToString()

    /**
     * Returns null when the folder is missing, and listFiles also gives null if listing fails; the
     * array holds every matching file in no set order, so the caller must pick the latest, for
     * example by name.
     */
    public fun getLatestCrashReportPath(context: Context): Array<File>? {
        val crashReportsDir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), ".torverex")

        return if (!crashReportsDir.exists()) {
            null
        } else {
            crashReportsDir.listFiles { _, name ->
                name.startsWith("insta_crash") && name.endsWith(".json")
            }
        }
    }

    /**
     * Expects the JSON layout written by the save functions above.
     */
    public fun handleCrashReportFile(crashFile: File): TorverexCrashModel {
        val crashReportJson = crashFile.readTextAndClose()
        return Gson().fromJson(crashReportJson, TorverexCrashModel::class.java)
    }
}

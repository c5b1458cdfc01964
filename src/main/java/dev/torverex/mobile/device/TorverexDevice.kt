/*
 * Builds the crash report's identity and device context: a per-install UUID kept in shared
 * preferences, the package name, and a TorverexDeviceModel. That model is filled from Build
 * constants, package info and one battery reading. prepareCrashModel is the only public entry
 * point. Package lookups fall back to placeholders such as "N/A" or -1 when they throw, and the
 * security patch falls back to "unknown" below API 24.
 */
package dev.torverex.mobile.device

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import dev.torverex.mobile.Torverex
import dev.torverex.mobile.models.TorverexCrashModel
import dev.torverex.mobile.models.TorverexDeviceModel
import dev.torverex.mobile.utils.toISO8601String
import java.util.UUID

object TorverexDevice {

    /**
     * Name of the private preferences file that holds the install UUID.
     */
    private const val PREF_KEY_TORVEREX = "TorverexPref"
    /**
     * Key under which the install UUID is stored.
     */
    private const val PREF_KEY_TORVEREX_UUID = "TorverexUUID"

    /**
     * The user id falls back to the per-install UUID when Torverex.userId is null.
     */
    fun prepareCrashModel(context: Context): TorverexCrashModel{
        val deviceDetails = prepareDeviceDetails(context)
        // Created on the first call and reused afterwards, so it stays the same across launches
        // until app data is cleared.
        val deviceUUID = getUserUUID(context)
        val bundleIdentifier =  context.applicationInfo.packageName
        return TorverexCrashModel(
            deviceUUID,
            Torverex.userId ?: deviceUUID,
            bundleIdentifier,
            deviceDetails
        )
    }

    private fun prepareDeviceDetails(context: Context): TorverexDeviceModel {
        val versionCode = getVersionCode(context)
        val versionName = getVersionName(context)
        val bundleName = context.applicationInfo.loadLabel(context.packageManager)
        // These start empty or null and are set only inside the battery callback. Filling the
        // model relies on getBatteryInfo calling back before it returns. If it does not, the
        // report carries an empty state and a null level.
        var batteryState = ""
        var batteryLevel: Float? = null
        TorverexBattery.getBatteryInfo(context) { batteryInfo ->
            batteryState = TorverexBattery.convertBatteryStatus(batteryInfo.batteryStatus)
            batteryLevel = batteryInfo.batteryPercent
        }
        return TorverexDeviceModel(
            os = "android",
            deviceModel = Build.MODEL,
            manufacturer= Build.MANUFACTURER,
            product= Build.PRODUCT,
            device= Build.DEVICE,
            deviceBrand= Build.BRAND,
            supportedABIs= Build.SUPPORTED_ABIS.toList(),
            androidVersion= Build.VERSION.RELEASE,
            sdkVersion= Build.VERSION.SDK_INT,
            versionCode= versionCode,
            versionName= versionName,
            bundleName= bundleName.toString(),
            batteryState= batteryState,
            batteryLevel= batteryLevel,
            firstInstallTime= getFirstInstallTime(context),
            lastUpdateTime= getLastUpdateTime(context),
            buildType= Build.TYPE,
            buildTags= Build.TAGS,
            buildFingerprint= Build.FINGERPRINT,
            buildTime= toISO8601String(Build.TIME),
            buildVersionCodename= Build.VERSION.CODENAME,
            buildVersionIncremental= Build.VERSION.INCREMENTAL,
            buildBoard= Build.BOARD,
            buildBootloader= Build.BOOTLOADER,
            buildHardware= Build.HARDWARE,
            buildHost= Build.HOST,
            buildUser= Build.USER,
            buildSecurityPatch = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Build.VERSION.SECURITY_PATCH else "unknown",
            isEmulator= isEmulator()
        )
    }

    /**
     * A heuristic, true when any Build string matches a known emulator marker. Because && binds
     * tighter than ||, the first test needs both BRAND and DEVICE to start with "generic".
     */
    private fun isEmulator(): Boolean {
        return (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk_gphone")
                || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator"))
    }

    /**
     * Returns the stored UUID. If it is missing or empty, a random one is generated and saved with
     * apply. apply updates the in-memory preferences at once, so later calls in the same process
     * read the same value even before the disk write finishes.
     */
    private fun getUserUUID(context: Context): String {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(PREF_KEY_TORVEREX, Context.MODE_PRIVATE)
        var uuid = sharedPreferences.getString(PREF_KEY_TORVEREX_UUID, "")

        if (uuid.isNullOrEmpty()) {
            uuid = UUID.randomUUID().toString()
            sharedPreferences.edit().putString(PREF_KEY_TORVEREX_UUID, uuid).apply()
        }

        return uuid
    }

    /**
     * Install time comes from package info as epoch milliseconds and is formatted as ISO 8601; any
     * lookup exception gives "N/A".
     */
    private fun getFirstInstallTime(context: Context): String {
        val packageManager = context.packageManager
        return try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
            toISO8601String(packageInfo.firstInstallTime)
        } catch (e: Exception) {
            "N/A"
        }
    }

    /**
     * Same lookup as the install time, but reads the time of the latest update; it also gives
     * "N/A" on failure.
     */
    private fun getLastUpdateTime(context: Context): String {
        val packageManager = context.packageManager
        return try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
            toISO8601String(packageInfo.lastUpdateTime)
        } catch (e: Exception) {
            "N/A"
        }
    }

    private fun getVersionName(context: Context): String {
        val packageManager: PackageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // versionName may be null. The !! then throws, which the empty catch swallows, so the
            // method returns "N/A".
            return packageInfo.versionName!!
        } catch (e: Exception) {
        }
        return "N/A"
    }

    private fun getVersionCode(context: Context): Long {
        val packageManager: PackageManager = context.packageManager
        return try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from API 28. Earlier versions widen the int versionCode,
            // and any lookup failure returns -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            -1
        }
    }
}

/*
 * Holds one immutable snapshot of the operating system, hardware, build, app-install and battery
 * details that Gson maps to and from JSON, using the snake_case keys given in each SerializedName
 * annotation.
 */
package dev.torverex.mobile.models

import com.google.gson.annotations.SerializedName

/**
 * The properties os, product and device have no annotation, so under Gson's default naming they
 * keep their Kotlin names as JSON keys. Only bundleName, batteryState and batteryLevel may be
 * null, and Gson's default settings leave null values out of the output. Gson fills fields without
 * calling Kotlin's null checks, so a missing key can still leave a non-null property null.
 */
data class TorverexDeviceModel(
    val os: String,
    @SerializedName("device_model")
    val deviceModel: String,
    @SerializedName("manufacturer")
    val manufacturer: String,
    val product: String,
    val device: String,
    @SerializedName("device_brand")
    val deviceBrand: String,
    @SerializedName("supported_abis")
    val supportedABIs: List<String>,
    @SerializedName("android_version")
    val androidVersion: String,
    @SerializedName("sdk_version")
    val sdkVersion: Int,
    @SerializedName("version_code")
    val versionCode: Long,
    @SerializedName("version_name")
    val versionName: String,
    @SerializedName("bundle_name")
    val bundleName: String?,
    @SerializedName("battery_state")
    val batteryState: String?,
    @SerializedName("battery_level")
    val batteryLevel: Float?,
    @SerializedName("first_install_time")
    val firstInstallTime: String,
    @SerializedName("last_update_time")
    val lastUpdateTime: String,
    @SerializedName("build_type")
    val buildType: String,
    @SerializedName("build_tags")
    val buildTags: String,
    @SerializedName("build_fingerprint")
    val buildFingerprint: String,
    @SerializedName("build_time")
    val buildTime: String,
    @SerializedName("build_version_codename")
    val buildVersionCodename: String,
    @SerializedName("build_version_incremental")
    val buildVersionIncremental: String,
    @SerializedName("build_board")
    val buildBoard: String,
    @SerializedName("build_bootloader")
    val buildBootloader: String,
    @SerializedName("build_hardware")
    val buildHardware: String,
    @SerializedName("build_host")
    val buildHost: String,
    @SerializedName("build_user")
    val buildUser: String,
    @SerializedName("build_security_patch")
    val buildSecurityPatch: String,
    @SerializedName("is_emulator")
    val isEmulator: Boolean
)

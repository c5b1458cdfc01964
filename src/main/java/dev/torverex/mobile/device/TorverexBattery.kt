/*
 * Reads the current battery charge and status, and turns status codes into labels for reports. On
 * API 26 and later it asks BatteryManager directly. Older versions read the sticky battery
 * broadcast through BatteryStatusReceiver. In both cases the callback runs at most once, before
 * getBatteryInfo returns.
 */
package dev.torverex.mobile.device

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build

object TorverexBattery {

    /**
     * Maps a BatteryManager status code to a lowercase label; any other code, including
     * BATTERY_STATUS_UNKNOWN, gives "Unknown".
     */
    fun convertBatteryStatus(status: Int): String {
        return when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "discharging"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "not_charging"
            else -> "Unknown"
        }
    }

    fun getBatteryInfo(context: Context, callback: (BatteryInfo) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val batteryStatus = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
            // The capacity property is already a whole percentage from 0 to 100, so it needs no
            // scaling.
            val batteryPercent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toFloat()
            callback(BatteryInfo(batteryPercent, batteryStatus))
        } else {
            // If no sticky intent is returned, the receiver gets null and the callback never runs.
            val batteryStatusReceiver = BatteryStatusReceiver(callback)
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // The battery broadcast is sticky: registering no receiver returns its last intent at
            // once, and the receiver reads it, so the callback runs before this method returns.
            batteryStatusReceiver.onReceive(context, context.registerReceiver(null, filter))
        }
    }
}

/*
 * Turns a battery-changed broadcast into a BatteryInfo and passes it to the callback; any other
 * action or a null intent is ignored, and the callback is not called.
 */
package dev.torverex.mobile.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

class BatteryStatusReceiver(private val callback: (BatteryInfo) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_BATTERY_CHANGED) {
            val batteryPercent = calculateBatteryPercent(intent)
            // A missing status extra is reported as BATTERY_STATUS_UNKNOWN.
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
            callback(BatteryInfo(batteryPercent, status))
        }
    }

    private fun calculateBatteryPercent(intent: Intent): Float {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // The level is divided by the scale, so level 45 on scale 50 gives 90.0; a missing extra
        // gives 0f.
        return if (level != -1 && scale != -1) level / scale.toFloat() * 100 else 0f
    }
}

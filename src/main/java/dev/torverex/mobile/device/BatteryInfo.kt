/*
 * Holds one battery reading: charge as a percentage and a BatteryManager status code.
 */
package dev.torverex.mobile.device

class BatteryInfo (val batteryPercent: Float, val batteryStatus: Int)

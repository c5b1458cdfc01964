/*
 * Builds the crash model several times and checks that it carries the app's package name, a device
 * UUID that stays the same from call to call and serves as the user id until identifyUser sets
 * one, and a device block in its JSON.
 */
package dev.torverex.mobile.device

import com.google.gson.JsonParser
import dev.torverex.mobile.Torverex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TorverexDeviceTest {
    @Test
    fun crashModelCarriesAppInstallUserAndDevice() {
        val context = RuntimeEnvironment.getApplication()
        // Clears a user left by an earlier test, so the id falls back to the device UUID.
        Torverex.userId = null
        val first = TorverexDevice.prepareCrashModel(context)
        val second = TorverexDevice.prepareCrashModel(context)

        assertEquals(context.packageName, first.bundleIdentifier)
        assertEquals(first.deviceUUID, second.deviceUUID)
        assertEquals(first.deviceUUID, first.uniqueUserId)
        Torverex.getInstance().identifyUser("user-7")
        assertEquals("user-7", TorverexDevice.prepareCrashModel(context).uniqueUserId)

        // The JSON uses snake_case keys, and the device data sits under "device".
        val device = JsonParser.parseString(first.toJson()).asJsonObject["device"].asJsonObject
        assertEquals(35, device["sdk_version"].asInt)
        assertTrue(device.has("android_version") && device.has("battery_level"))
    }
}

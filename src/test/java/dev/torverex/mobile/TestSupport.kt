package dev.torverex.mobile

import dev.torverex.stubs.TorverexApiStub
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

const val KEY = "test-key"

/**
 * The singleton outlives each test in one JVM: forgets the key, the user and the options, then
 * initializes it against [stub] with crash reporting as given.
 */
fun initializeAgainst(stub: TorverexApiStub, key: String = KEY, crash: Boolean = false, handler: TorverexAlertDialogHandler? = null) {
    Torverex.apiKey = null
    Torverex.userId = null
    Torverex.getInstance().initialize(key, RuntimeEnvironment.getApplication(), handler,
        TorverexOptions(isCrashEnabled = crash, baseUrl = stub.url))
}

fun TorverexApiStub.next(): TorverexApiStub.Report? = received.poll(10, TimeUnit.SECONDS)

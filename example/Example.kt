/*
 * The library's example: a host app's Activity that does the app's part, run under Robolectric
 * against the stand-in server from stubs/. Run it with: mvn -B -Pexample test
 */
package dev.torverex.example

import android.app.Activity
import android.os.Bundle
import dev.torverex.mobile.Torverex
import dev.torverex.mobile.TorverexOptions
import dev.torverex.mobile.models.TorverexLogModel
import dev.torverex.stubs.TorverexApiStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Robolectric builds and runs this Activity in the test below, and everything the host app does
 * for the library happens inside onCreate.
 */
class HostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val torverex = Torverex.getInstance()
        torverex.initialize(
            "example-key", this,
            handler = { println("host app shows alert: ${it.title}: ${it.description}") },
            options = TorverexOptions(baseUrl = intent.getStringExtra("baseUrl")!!),
        )
        torverex.identifyUser("user-42")
        torverex.logEvent(this, TorverexLogModel("checkout", mapOf("items" to "3")))
        torverex.sendCrash(this, "TypeError: cart is undefined", "at checkout (cart.js:12)")
        // This starts the feedback screen, which the test reads back as the next started Activity.
        torverex.showFeedbackModal(this)
    }
}

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun hostAppReportsToTheStandIn() {
        TorverexApiStub("example-key").use { stub ->
            val intent = android.content.Intent().putExtra("baseUrl", stub.url)
            // setup() drives the Activity through onCreate, so every call above has run when get()
            // returns.
            val host = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
            println("feedback screen started: ${shadowOf(host).nextStartedActivity.component!!.className}")
            repeat(2) {
                // poll waits up to 10 s for each report, and the !! fails the run when none
                // arrives.
                val report = stub.received.poll(10, TimeUnit.SECONDS)!!
                // A /log report carries "log" and a crash report carries "stack_trace", so the
                // elvis prints whichever one is present.
                println("stand-in received ${report.path} for user ${report.json["unique_user_id"]}: " +
                    (report.json["log"] ?: report.json["stack_trace"]))
            }
        }
    }
}

package dev.torverex.mobile

import dev.torverex.mobile.device.TorverexDevice
import dev.torverex.mobile.models.TorverexLogModel
import dev.torverex.mobile.ui.TorverexAlertData
import dev.torverex.stubs.TorverexApiStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TorverexReportsTest {
    private val stub = TorverexApiStub(KEY)
    private val context = RuntimeEnvironment.getApplication()
    private val torverex = Torverex.getInstance()

    @After
    fun stop() = stub.close()

    @Test
    fun logEventSendsLogWithDeviceAndShowsAlert() {
        val shown = mutableListOf<TorverexAlertData>()
        initializeAgainst(stub, handler = { shown.add(it) })

        torverex.logEvent(context, TorverexLogModel("purchase", mapOf("item" to "book")))

        val report = stub.next()!!
        assertEquals("/log", report.path)
        assertEquals("purchase", report.json["log"].asJsonObject["event"].asString)
        assertEquals("book", report.json["log"].asJsonObject["params"].asJsonObject["item"].asString)
        assertTrue(report.json["device"].asJsonObject.has("device_model"))
        // The handler gets one alert for the event, titled "Event" with the event name as its
        // description.
        assertEquals(listOf("Event" to "purchase"), shown.map { it.title to it.description })
    }

    @Test
    fun identifiedUserTravelsWithLaterReports() {
        initializeAgainst(stub)
        torverex.identifyUser("user-42")

        torverex.logEvent(context, TorverexLogModel("open", emptyMap()))

        // The id set by identifyUser before the report travels as unique_user_id.
        assertEquals("user-42", stub.next()!!.json["unique_user_id"].asString)
    }

    @Test
    fun initializeWithTheSameKeyIsSkipped() {
        initializeAgainst(stub)
        torverex.initialize(KEY, context, null, TorverexOptions(isLogEnabled = false))

        assertTrue(torverex.options.isLogEnabled)
        assertEquals(stub.url, torverex.options.baseUrl)
    }

    @Test
    fun sendReportThrowsWhenTheServerDoesNotAnswerCreated() {
        initializeAgainst(stub, key = "wrong-key")
        val report = TorverexDevice.prepareCrashModel(context)
            .copy(log = TorverexLogModel("refused", emptyMap()))

        assertThrows(Exception::class.java) { runBlocking { torverex.sendReport(report) } }
        assertTrue(stub.received.isEmpty())
    }

    @Test
    fun optionsTurnOffLogReportsAndLogLines() {
        initializeAgainst(stub)
        // Options are changed on the live object after initialize, and the test expects both
        // switches to act at once.
        torverex.options.isLogEnabled = false
        torverex.options.isLoggerEnabled = false
        ShadowLog.clear()

        torverex.logEvent(context, TorverexLogModel("ignored", emptyMap()))
        torverex.identifyUser("quiet")

        assertNull(stub.received.poll(1, TimeUnit.SECONDS))
        // identifyUser must not log either while the logger is off.
        assertTrue(ShadowLog.getLogsForTag("Torverex").isEmpty())
    }
}

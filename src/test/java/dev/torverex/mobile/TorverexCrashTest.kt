package dev.torverex.mobile

import dev.torverex.mobile.exceptions.TorverexExceptions
import dev.torverex.stubs.TorverexApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TorverexCrashTest {
    private val stub = TorverexApiStub(KEY)
    private val context = RuntimeEnvironment.getApplication()
    private val passedOn = mutableListOf<Throwable>()
    /**
     * Plays the app's own handler and records every error it is given.
     */
    private val previous = Thread.UncaughtExceptionHandler { _, error -> passedOn.add(error) }

    /**
     * Runs before each test's initialize, so the SDK finds this handler already installed.
     */
    @Before
    fun installPreviousHandler() = Thread.setDefaultUncaughtExceptionHandler(previous)

    @After
    fun stop() {
        // Clears the handler so the next test doesn't start with it; closing the stub frees its
        // port.
        Thread.setDefaultUncaughtExceptionHandler(null)
        stub.close()
    }

    /**
     * The throw happens on a new thread, so it reaches the default handler instead of failing the
     * test. Because that handler runs on the dying thread, join also waits for it to finish.
     */
    private fun crashOnThread(block: () -> Unit) = Thread(block).apply { start() }.join()

    /** Waits up to 10 s for a line of the SDK's log that holds [text]. */
    private fun awaitLog(text: String) {
        val end = System.currentTimeMillis() + 10_000
        // After the deadline this gives up silently, and the assertion that follows catches a line
        // that never came.
        while (ShadowLog.getLogsForTag("Torverex").none { text in it.msg } && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
    }

    /**
     * A null path list counts as no saved crash.
     */
    private fun savedCrashes() = TorverexExceptions.getLatestCrashReportPath(context).orEmpty().toList()

    @Test
    fun uncaughtExceptionIsSentDeletedAndPassedOn() {
        initializeAgainst(stub, crash = true)

        crashOnThread { throw IllegalStateException("boom") }

        val report = stub.next()!!
        assertEquals("/crash", report.path)
        assertTrue(report.json["device"].asJsonObject.has("android_version"))
        val trace = report.json["stack_trace"].asJsonObject["report"].asString
        assertTrue(trace.contains("IllegalStateException: boom") && trace.contains("\tat "))
        assertEquals(emptyList<File>(), savedCrashes())
        assertEquals("boom", passedOn.single().message)
    }

    @Test
    fun refusedCrashIsKeptAndSentByTheNextInitialize() {
        initializeAgainst(stub, key = "wrong-key", crash = true)
        crashOnThread { throw IllegalStateException("kept") }
        assertEquals(1, savedCrashes().size)
        assertTrue(stub.received.isEmpty())

        // Dropping old lines makes awaitLog wait for this retry's error and not for the first
        // failure's.
        ShadowLog.clear()
        // A second wrong key: the saved crash is retried, refused again and kept.
        initializeAgainst(stub, key = "still-wrong", crash = true)
        awaitLog("Error sending report")
        assertEquals(1, savedCrashes().size)

        // With the right key the kept crash is finally sent and then deleted.
        initializeAgainst(stub, crash = true)

        assertTrue(stub.next()!!.json["stack_trace"].toString().contains("kept"))
        awaitLog("Successfully processed and deleted")
        assertEquals(emptyList<File>(), savedCrashes())
    }

    @Test
    fun sendCrashSendsTheErrorAndStackText() {
        initializeAgainst(stub, crash = true)

        Torverex.getInstance().sendCrash(context, "TypeError: x is undefined", "at main.js:10")

        val trace = stub.next()!!.json["stack_trace"].asJsonObject["report"].asString
        assertTrue(trace.contains("Error:\nTypeError: x is undefined") && trace.contains("Stack:\nat main.js:10"))
        assertEquals(emptyList<File>(), savedCrashes())
    }

    @Test
    fun disabledCrashReportingSavesAndSendsNothing() {
        initializeAgainst(stub, crash = false)
        // With reporting off, the app's handler must stay installed as it was.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler())

        Torverex.getInstance().sendCrash(context, "ignored", "nowhere")

        // A second with no report is taken as nothing sent.
        assertNull(stub.received.poll(1, TimeUnit.SECONDS))
        assertEquals(emptyList<File>(), savedCrashes())
    }

    @Test
    fun simulatedCrashThrowsAndIsReported() {
        initializeAgainst(stub, crash = true)
        // On the calling thread the exception simply propagates; the thread below shows the same
        // crash being reported when it goes uncaught.
        assertThrows(RuntimeException::class.java) { Torverex.crash.throwRuntimeException() }

        crashOnThread { Torverex.crash.throwRuntimeException() }

        assertTrue(stub.next()!!.json["stack_trace"].toString().contains("Torverex test crash"))
    }
}

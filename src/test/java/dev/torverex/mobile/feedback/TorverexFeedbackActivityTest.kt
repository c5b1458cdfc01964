package dev.torverex.mobile.feedback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.test.core.app.ActivityScenario
import dev.torverex.mobile.KEY
import dev.torverex.mobile.Torverex
import dev.torverex.mobile.initializeAgainst
import dev.torverex.mobile.next
import dev.torverex.stubs.TorverexApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** A phone's screen: Robolectric's default is too short for the whole form. */
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class TorverexFeedbackActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val stub = TorverexApiStub(KEY)

    @Before
    fun start() {
        initializeAgainst(stub)
        // The view model's values live outside any one Activity, so without this reset a test
        // would start with the previous test's text.
        TorverexFeedbackActivityViewModel.reset()
    }

    @After
    fun stop() = stub.close()

    /** Opens the screen as an app does: showFeedbackModal from the host's Activity. */
    private fun openFeedback(): ActivityScenario<TorverexFeedbackActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Torverex.getInstance().showFeedbackModal(host)
        // Under Robolectric the started Intent is only recorded, so the test takes it and launches
        // it through ActivityScenario.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(TorverexFeedbackActivity::class.java.name, intent.component!!.className)
        return ActivityScenario.launch(intent)
    }

    private fun type(email: String, feedback: String) {
        // The email field is the first text field on the screen and the feedback field the second.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(email)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(feedback)
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun sendsFeedbackWithAPickedPhoto() {
        val scenario = openFeedback()
        type("ann@example.com", "Love it")
        val image = File.createTempFile("photo", ".png").apply { writeBytes(ByteArray(321) { it.toByte() }) }
        compose.onNodeWithText("Upload a photo", substring = true).performTouchInput { click() }
        scenario.onActivity {
            // No real picker runs here, so the test takes the pending picker request and answers
            // it with the temp file's URI.
            val picker = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        compose.onNodeWithText("Send Feedback").performClick()

        waitFor("Thank You!")
        val report = stub.next()!!
        assertEquals("/feedback", report.path)
        val feedback = report.json["feedback"].asJsonObject
        assertEquals("ann@example.com" to "Love it", feedback["email"].asString to feedback["text"].asString)
        // Exactly one attachment, of 321 bytes, whatever file name it was sent under.
        assertEquals(listOf(321), report.attachments.values.toList())

        compose.onNodeWithText("Done").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
        // After Done the shared email is empty again, so the next opening starts blank.
        assertEquals("", TorverexFeedbackActivityViewModel.email.value)
    }

    @Test
    fun sendIsEnabledOnlyWhenBothFieldsHoldText() {
        openFeedback()
        // Feedback of spaces only counts as empty, so Send stays disabled.
        type("ann@example.com", "   ")
        compose.onNodeWithText("Send Feedback").assertIsNotEnabled()

        compose.onAllNodes(hasSetTextAction())[1].performTextInput("ok")
        compose.onNodeWithText("Send Feedback").assertIsEnabled()
    }

    @Test
    fun refusedFeedbackShowsOopsAndKeepsTheText() {
        Torverex.apiKey = "wrong-key"
        openFeedback()
        type("ann@example.com", "Keep me")
        compose.onNodeWithText("Send Feedback").performClick()

        waitFor("Oops!")
        compose.onNodeWithText("OK").performClick()
        // The typed feedback is still on the screen after the error dialog closes.
        compose.onNodeWithText("Keep me").assertExists()
        assertEquals(0, compose.onAllNodesWithText("Oops!").fetchSemanticsNodes().size)
    }
}

/*
 * Shows a feedback form and sends what the user enters as a report. The form's text, email, picked
 * images, current screen and error-dialog flag live in a shared view model that this activity
 * reads during composition and changes from callbacks. Submitting copies the images into cache
 * files, attaches the feedback to a device report and sends it on a background coroutine. The view
 * model then moves from LOADING to SUCCESS, or back to INITIAL with an error dialog. Closing the
 * page clears the view model.
 */
package dev.torverex.mobile.feedback

import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.torverex.mobile.Torverex
import dev.torverex.mobile.R
import dev.torverex.mobile.device.TorverexDevice
import dev.torverex.mobile.models.TorverexFeedbackModel
import dev.torverex.mobile.ui.Gap
import dev.torverex.mobile.ui.TorverexAlert
import dev.torverex.mobile.ui.TorverexAlertData
import dev.torverex.mobile.ui.TorverexColors
import java.io.File
import java.time.Year
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TorverexFeedbackActivity : ComponentActivity() {
    /**
     * Runs report sending on the IO dispatcher, so the network call stays off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val torverex = Torverex.getInstance()

    /**
     * Referenced without a constructor call, so it is a single shared object whose state outlives
     * this activity.
     */
    private val viewModel = TorverexFeedbackActivityViewModel

    /**
     * Resetting first matters because the shared view model would otherwise show old text, images
     * and state the next time the page opens.
     */
    private fun closePage() {
        viewModel.reset()
        finish()
    }

    /**
     * Copies a picked image into the cache folder, because the report reads attachments as files.
     */
    private fun copyToCache(uri: Uri, index: Int): String {
        // Names files by position, so a later submission overwrites earlier files at the same
        // index.
        val file = File(cacheDir, "torverex_attachment_$index")
        // A null stream from the resolver becomes a NullPointerException through the not-null
        // assertion.
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies when the window is first set up.
        setTheme(R.style.Theme_Torverex)

        window.statusBarColor = android.graphics.Color.TRANSPARENT
        super.onCreate(savedInstanceState)

        setContent {
            val imageList by remember { derivedStateOf { viewModel.imageList } }
            // Reading these delegated states subscribes this composition, so a change in the view
            // model redraws the screen.
            val viewState by viewModel.state
            val showErrorDialog by viewModel.showErrorDialog
            // Drives the top footer gap, for example 5% of an 800dp screen gives 40dp.
            val deviceHeight =
                LocalConfiguration.current.screenHeightDp.dp

            // java.time.Year needs API 26, so older devices read the year from Calendar.
            val year = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Year.now().value
            } else {
                Calendar.getInstance().get(Calendar.YEAR)
            }

            // The picker caps each pick at 5 items, and picked URIs are appended to the existing
            // list rather than replacing it. The launcher is registered once, not on every
            // recomposition.
            val launcher = remember {
                registerActivityResultLauncher(
                    ActivityResultContracts.PickMultipleVisualMedia(5),
                    callback = { uriList ->
                        imageList.addAll(uriList)
                        viewModel.setPickingImage(false)
                    },
                )
            }

            Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only one of the three screens is drawn at a time, chosen by the view model's current
            // state.
            when (viewState) {
                FeedbackViewState.INITIAL -> {
                    // Gets handleFeedback as its submit action, the picker launcher for adding
                    // images, and closePage for leaving.
                    FeedbackEntryView(
                        viewModel,
                        ::handleFeedback,
                        launcher = launcher,
                        finish = ::closePage,
                    )
                }

                FeedbackViewState.SUCCESS -> {
                    // Success view
                    FeedbackEntrySuccessView(finish = ::closePage)
                }

                FeedbackViewState.LOADING -> {
                    // Loading view
                    Column(
                        modifier = Modifier
                            .fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .width(30.dp),
                            color = TorverexColors.Black,
                            trackColor = TorverexColors.HintGrey,
                        )
                    }
                }
                }

                // The brand footer is drawn under every state.
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Gap(height = deviceHeight * 0.05f)
                    Text(
                        text = "Torverex.",
                        style = MaterialTheme.typography.headlineSmall.copy(
                            fontWeight = FontWeight.Bold
                        ),
                    )
                    Gap(height = 8.dp)
                    Text(
                        text = "©$year Torverex LLC.",
                        style = TextStyle(
                            color = Color.Gray,
                            fontSize = 12.sp
                        )
                    )
                }
            }

            // Stays visible until OK clears the flag, and the form keeps its entered values so the
            // user can retry.
            if (showErrorDialog) {
                TorverexAlert.Show(
                    data = TorverexAlertData(
                        title = "Oops!",
                        description = "Something went wrong. Please try again later.",
                        primaryActionText = "OK",
                        primaryAction = {
                            viewModel.setShowErrorDialog(false)
                        }
                    )
                )
            }
        }
    }

    /**
     * Builds the model and copies attachments on the calling thread, before any coroutine starts.
     */
    private fun handleFeedback() {
        val newFeedback = TorverexFeedbackModel(
            id = UUID.randomUUID(), // This should always be different
            text = viewModel.feedbackText.value,
            email = viewModel.email.value,
            attachments = viewModel.imageList.mapIndexed { index, uri -> copyToCache(uri, index) },
        )

        // Takes the device report and replaces only its feedback field.
        val report = TorverexDevice.prepareCrashModel(this).copy(
            feedback = newFeedback
        )

        scope.launch {
            // LOADING is set inside the coroutine, so the spinner shows only once sending has
            // begun.
            viewModel.setState(FeedbackViewState.LOADING)
            // Any exception from sending is caught here and turned into the failure path instead
            // of crashing.
            runCatching {
                torverex.sendReport(report)
            }.onSuccess {
                viewModel.setState(FeedbackViewState.SUCCESS)
                println("Report sent successfully: $it")
            }.onFailure {
                // Returning to INITIAL brings the form back with its fields intact behind the
                // error dialog.
                viewModel.setState(FeedbackViewState.INITIAL)
                viewModel.setShowErrorDialog(true)

            }
        }
    }

}

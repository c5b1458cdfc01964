/*
 * Builds a Compose feedback form that collects an email address, feedback text and optional image
 * attachments. FeedbackEntryView reads its state from the view model and wraps the form in a
 * Scaffold with a close action and a send button. TorverexFeedbackEntryView draws the fields and
 * the attachment grid. The text fields write straight into the view model's MutableState objects,
 * so each edit recomposes the outer view and re-evaluates whether sending is allowed. Tapping the
 * upload row sets isPickingImage and then launches the photo picker, whose result goes to the
 * callback the launcher was registered with.
 */
package dev.torverex.mobile.feedback

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.torverex.mobile.ui.Gap
import dev.torverex.mobile.ui.TorverexButton
import dev.torverex.mobile.ui.TorverexColors
import dev.torverex.mobile.ui.TorverexTextField

/**
 * Screen-level composable whose close icon calls finish, whose enabled send button calls
 * handleFeedback, and which uses launcher to open the image-only photo picker.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FeedbackEntryView(
    viewModel: TorverexFeedbackActivityViewModel,
    handleFeedback: () -> Unit,
    launcher: ActivityResultLauncher<PickVisualMediaRequest>,
    finish: () -> Unit,
) {
    // Copying the list inside derivedStateOf gives the child a plain List rather than the view
    // model's mutable collection. The copy is recomputed when the state it reads changes.
    val imageList by remember {
        derivedStateOf {
            viewModel.imageList.toList()
        }
    }
    // Reading these through delegates subscribes this composable to them, so the validity check
    // below sees each keystroke.
    val email by viewModel.email
    val feedbackText by viewModel.feedbackText
    val isPickingImage by viewModel.isPickingImage

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                actions = {
                    IconButton(onClick = finish) {
                        Icon(Icons.Rounded.Close, contentDescription = "Close")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.White,
                    titleContentColor = Color.Black,
                )
            )
        },
        bottomBar = {},
        content = { innerPadding ->
            Column(
                modifier = Modifier.padding(innerPadding)
            ) {
                // The email and feedback states are passed as MutableState rather than as values,
                // so the child writes edits straight into the view model. removeImage is bound to
                // the view model's own list, so a thumbnail removal mutates that list in place.
                TorverexFeedbackEntryView(
                    imageList,
                    pickImage = {
                        viewModel.isPickingImage.value = true
                        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    removeImage = viewModel.imageList::remove,
                    email = viewModel.email,
                    feedbackText = viewModel.feedbackText,
                    isPickingImage
                )
                Gap(height = 20.dp)
                // Both fields must contain a non-whitespace character; an email of "  " keeps the
                // button disabled. Attachments are not required.
                val validate: Boolean =
                    !email.isBlank() && !feedbackText.isBlank()

                TorverexButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 20.dp),
                    text = "Send Feedback",
                    enabled = validate,
                    onClick = remember(handleFeedback) { { handleFeedback() } },
                )
            }
        }
    )

}

@Composable
internal fun TorverexFeedbackEntryView(
    imageList: List<Uri>,
    pickImage: () -> Unit,
    removeImage: (Uri) -> Unit,
    email: MutableState<String>,
    feedbackText: MutableState<String>,
    isPickingImage: Boolean,
) {
    // The feedback field below is sized to the full screen width in dp, taken from the current
    // configuration.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    Column(modifier = Modifier
        .padding(24.dp)
        .verticalScroll(rememberScrollState())
    ) {
        Text("Your email address", style = MaterialTheme.typography.headlineLarge.copy(
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        ))
        Gap(height = 2.dp)
        TorverexTextField(modifier = Modifier.fillMaxWidth(),
            value = email.value,
            onValueChange = { email.value = it },
            placeholder = "hi@example.com",)

        Gap(height = 20.dp)
        Text("Feedback", style = MaterialTheme.typography.headlineLarge.copy(
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        ))
        Gap(height = 2.dp)
        TorverexTextField(
            modifier =
            Modifier.size(width = screenWidth, height = 180.dp),
            value = feedbackText.value,
            onValueChange = { feedbackText.value = it },
            placeholder = "Type in your feedback here..."
        )
        Gap(height = 30.dp)
        Text("Attachment", style = MaterialTheme.typography.headlineLarge.copy(
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        ))
        // The upload row is hidden while isPickingImage is true, which prevents a second picker
        // launch from this row.
        if (!isPickingImage)
            Row(
                modifier = Modifier
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onTap = { pickImage() }
                        )
                    }
                    .wrapContentSize(Alignment.Center),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center

            ) {
                Icon(
                    Icons.Rounded.Add,
                    contentDescription = "Add",
                    modifier = Modifier.size(height = 14.dp, width = 14.dp),
                    tint = TorverexColors.Blue
                )
                Gap(width = 7.dp)
                Text(
                    "Upload a photo ", color = TorverexColors.Blue,
                    style = TextStyle(fontWeight = FontWeight.Medium)
                )
            }
        // The grid is left out entirely when there are no attachments. With three fixed columns,
        // four images fill two rows: three in the first row and one in the second.
        if (imageList.isNotEmpty())
            LazyVerticalGrid(
                // Bounded, since a lazy grid can't be measured at an unbounded height, which is
                // what the scrolling column around it gives
                modifier = Modifier.heightIn(max = 1000.dp),
                columns = GridCells.Fixed(3),
                // The surrounding column already scrolls
                userScrollEnabled = false,
            ) {
                // Each thumbnail receives the same removeImage callback and passes its own Uri
                // back to it when asked to remove itself.
                items(imageList) { imageUri ->
                    ImageThumbnail(
                        imageUri = imageUri,
                        removeImage = removeImage
                    )
                }
            }
    }
}

/*
 * Shows a confirmation screen after feedback is submitted: a checkmark, a thank-you heading, a
 * grey two-line message and a full-width Done button stacked in a centred column. Leaving the
 * screen is left to the caller through the finish callback.
 */
package dev.torverex.mobile.feedback

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.torverex.mobile.ui.Checkmark
import dev.torverex.mobile.ui.Gap
import dev.torverex.mobile.ui.TorverexButton
import dev.torverex.mobile.ui.TorverexColors

@Composable
fun FeedbackEntrySuccessView(finish: () -> Unit) {
    val configuration = LocalConfiguration.current
    // Spacing is scaled to the screen height in dp, so on an 800dp-tall screen the top gap is
    // 200dp and the gap above the button is 160dp.
    val screenHeight = configuration.screenHeightDp.dp
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Gap(height = screenHeight * 0.25f)
        Checkmark()
        Gap(height = 20.dp)
        Text(
            text = "Thank You!",
            style = MaterialTheme.typography.headlineLarge.copy(fontWeight = FontWeight.Bold)
        )
        Gap(height = 10.dp)
        Text(
            text = "Your feedback has been submitted\n successfully",
            style = TextStyle(fontSize = 16.sp),
            color = TorverexColors.textGrey,
            textAlign = TextAlign.Center
        )
        Gap(height = screenHeight * 0.2f)
        // Padding is applied after fillMaxWidth, so the button spans the width less 20dp on each
        // side and sits 20dp above the bottom.
        TorverexButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            text = "Done",
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
            onClick = { finish() }
        )
    }
}

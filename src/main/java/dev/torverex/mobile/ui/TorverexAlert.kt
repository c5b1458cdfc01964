package dev.torverex.mobile.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * What an alert shows: a title, a description and one button that runs [primaryAction].
 */
data class TorverexAlertData(
    val title: String,
    val description: String,
    val primaryActionText: String,
    val primaryAction: () -> Unit,
)

object TorverexAlert {
    /**
     * Dismissing the dialog from outside runs the same action as its button.
     */
    @Composable
    fun Show(data: TorverexAlertData) {
        AlertDialog(
            onDismissRequest = data.primaryAction,
            title = { Text(data.title) },
            text = { Text(data.description) },
            confirmButton = {
                TextButton(onClick = data.primaryAction) { Text(data.primaryActionText) }
            },
        )
    }
}

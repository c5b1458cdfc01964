/*
 * Keeps the feedback form's images, text, email and dialog flags as Compose state in one
 * process-wide object, so composables reading them recompose on change. Values outlive any single
 * screen until reset is called.
 */
package dev.torverex.mobile.feedback

import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

/**
 * Being an object, one instance is shared by every caller.
 */
internal object TorverexFeedbackActivityViewModel : ViewModel() {
    val imageList = mutableStateListOf<Uri>()

    val state = mutableStateOf(FeedbackViewState.INITIAL)
    val isPickingImage = mutableStateOf(false)
    val showErrorDialog = mutableStateOf(false)

    val email = mutableStateOf("")
    val feedbackText = mutableStateOf("")

    fun setState(newState: FeedbackViewState) {
        state.value = newState
    }

    fun setPickingImage(value: Boolean) {
        isPickingImage.value = value
    }

    fun setShowErrorDialog(value: Boolean) {
        showErrorDialog.value = value
    }

    /**
     * Puts every field back to its starting value, including clearing the picked images.
     */
    fun reset() {
        imageList.clear()
        email.value = ""
        feedbackText.value = ""
        state.value = FeedbackViewState.INITIAL
        setPickingImage(false)
        setShowErrorDialog(false)
    }
}

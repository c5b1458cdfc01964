/*
 * Holds the fixed colours of the SDK's screens and builds text field colours from them; FieldGrey
 * reaches callers only through textColors.
 */
package dev.torverex.mobile.ui

import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object TorverexColors {
    val Black = Color(0xFF000000)
    val HintGrey = Color(0xFF9E9E9E)
    val textGrey = Color(0xFF616161)
    val Blue = Color(0xFF1E6FE8)
    /**
     * Used only as the field fill, focused or not, in textColors.
     */
    private val FieldGrey = Color(0xFFF2F2F2)

    /**
     * Black text on a light grey field, without the underline indicator.
     */
    @Composable
    fun textColors(): TextFieldColors = TextFieldDefaults.colors(
        focusedTextColor = Black,
        unfocusedTextColor = Black,
        focusedContainerColor = FieldGrey,
        unfocusedContainerColor = FieldGrey,
        cursorColor = Black,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
    )
}

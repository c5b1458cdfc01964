/*
 * Shared Compose building blocks: a button and a text field that apply fixed shape, padding and
 * color defaults before handing off to Material 3, a fixed-size spacer, and a Boolean helper that
 * yields a value or null. The composables keep no state of their own, and the text field's value
 * is owned by the caller.
 */
package dev.torverex.mobile.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TorverexButton(
    modifier: Modifier? = null,
    text: String = "",
    enabled: Boolean = true,
    contentPadding: PaddingValues? = null,
    borderRadius: Dp = 15.dp,
    buttonColor: Color = Color.Black,
    textColor: Color = Color.White,
    onClick: () -> Unit
) {
    // A null modifier makes the button fill the width; passing any Modifier, even a bare Modifier,
    // drops that width default.
    val finalModifier = modifier ?: Modifier.fillMaxWidth()
    // Null padding becomes 20 dp horizontal and 15 dp vertical.
    val finalPadding = contentPadding ?: PaddingValues(20.dp, 15.dp)

    // Only the container color is overridden here; the label's color comes from textColor on the
    // Text below.
    androidx.compose.material3.FilledTonalButton(
        onClick = { onClick() },
        modifier = finalModifier,
        enabled = enabled,
        shape = RoundedCornerShape(borderRadius),
        colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
        contentPadding = finalPadding
    ) {
        Text(
            text = text,
            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
            color = textColor
        )
    }
}

@Composable
fun TorverexTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    placeholderColor: Color = TorverexColors.HintGrey,
    shape: RoundedCornerShape = RoundedCornerShape(15.dp),
    colors: TextFieldColors = TorverexColors.textColors(),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default
) {
    // The field is controlled: it shows only value, so typed text appears only after the caller
    // passes the new string back.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text(text = placeholder, style = TextStyle(color = placeholderColor)) },
        keyboardOptions = keyboardOptions,
        shape = shape,
        colors = colors
    )
}

@Composable
fun Gap(width: Dp = 0.dp, height: Dp = 0.dp) {
    // With both defaults the spacer has zero size; setting one dimension gives a one-axis gap,
    // e.g. height 8.dp gives 0 by 8 dp.
    Spacer(modifier = Modifier.size(width, height))
}

// Returns param when the receiver is true, otherwise null.
fun <T> Boolean.then(param: T): T? {
    // The result type is T? even when T is non-null, so callers must handle the null branch.
    return if (this) param else null
}

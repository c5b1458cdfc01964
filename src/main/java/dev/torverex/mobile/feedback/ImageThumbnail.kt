package dev.torverex.mobile.feedback

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import dev.torverex.mobile.ui.TorverexColors

/**
 * A picked image with a close control in its corner that hands the image's URI to [removeImage].
 * An image that can't be decoded leaves a grey tile.
 */
@Composable
internal fun ImageThumbnail(imageUri: Uri, removeImage: (Uri) -> Unit) {
    val context = LocalContext.current
    val bitmap = remember(imageUri) {
        runCatching {
            // A quarter of each side is plenty for the tile and keeps camera photos out of memory
            val options = BitmapFactory.Options().apply { inSampleSize = 4 }
            context.contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it, null, options) }
        }.getOrNull()
    }
    val shape = RoundedCornerShape(10.dp)
    Box(modifier = Modifier.padding(4.dp).size(96.dp).clip(shape).background(TorverexColors.HintGrey)) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "Attached image",
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(96.dp)
            )
        }
        IconButton(onClick = { removeImage(imageUri) }, modifier = Modifier.align(Alignment.TopEnd)) {
            Icon(Icons.Rounded.Close, contentDescription = "Remove image", tint = TorverexColors.Black)
        }
    }
}

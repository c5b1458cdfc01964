/*
 * Draws a check badge in two ways: Checkmark pulses a drawable through a graphicsLayer scale, and
 * AnimatedCheckmark paints a rounded octagon and a stroked tick on a Canvas. Each keeps its scale
 * in remembered Animatables that a LaunchedEffect keyed on Unit drives in an endless loop for as
 * long as the composable stays composed. The Canvas reads those values while drawing, so each
 * animation frame redraws both shapes.
 */
package dev.torverex.mobile.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import dev.torverex.mobile.R
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

@Composable
fun Checkmark(modifier: Modifier = Modifier) {
    // The graphicsLayer block reads this value at draw time, so the pulse updates the layer
    // without recomposing the Image.
    val scale = remember { Animatable(1f) }

    // Endless pulse: grow, hold, shrink back, pause
    LaunchedEffect(Unit) {
        // One pulse takes 300 + 200 + 300 + 500 = 1300 ms.
        while (true) {
            scale.animateTo(
                targetValue = 1.2f,
                animationSpec = tween(300, easing = LinearOutSlowInEasing)
            )
            delay(200)
            scale.animateTo(
                targetValue = 1.0f,
                animationSpec = tween(300, easing = FastOutLinearInEasing)
            )
            delay(500)
        }
    }

    Image(
        painter = painterResource(R.drawable.ic_check),
        contentDescription = "Checkmark Seal",
        modifier = modifier
            .size(80.dp)
            .graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
            }
    )
}

@Composable
fun AnimatedCheckmark(modifier: Modifier = Modifier) {
    val checkmarkColor = Color.White
    val octagonColor = TorverexColors.Blue
    val Duration = 400
    val DelayBeforeRestart = 300

    // Starts at the grown size, so the first animateTo(1.3f) has no distance to cover; in later
    // rounds it grows from the 1.0 left by the shrink step.
    val scale = remember { Animatable(1.3f) }
    val checkmarkScale = remember { Animatable(0.9f) }

    LaunchedEffect(Unit) {
        // The four animateTo calls suspend one after another, so the octagon and the tick never
        // animate at once; one round takes 4 × 400 + 300 = 1900 ms.
        while (true) {
            scale.animateTo(
                targetValue = 1.3f,
                animationSpec = tween(Duration)
            )
            checkmarkScale.animateTo(
                targetValue = 1.0f,
                animationSpec = tween(Duration)
            )
            scale.animateTo(
                targetValue = 1.0f,
                animationSpec = tween(Duration)
            )
            checkmarkScale.animateTo(
                targetValue = 0.9f,
                animationSpec = tween(Duration)
            )
            delay(DelayBeforeRestart.toLong())
        }
    }

    Canvas(modifier = modifier.size(100.dp)) {
        val centerX = size.width / 2
        val centerY = size.height / 2
        // This local shadows the DrawScope size, so from here on size means this float, 80dp on a
        // 100dp square.
        val size = minOf(size.width, size.height) * 0.8f
        val cornerRadiusRatio = 0.12f
        val cornerRadius = size * cornerRadiusRatio

        val octagonPath = Path()
        val angleStep = 2 * PI / 8
        // Vertices lie at 45° steps from the rightmost point, at radius size × scale; with y
        // pointing down they run clockwise on screen, and at scale 1.3 the radius is 104dp.
        val octagonVertices = (0 until 8).map { i ->
            val angle = i * angleStep
            Offset(
                x = centerX + cos(angle).toFloat() * size * scale.value,
                y = centerY + sin(angle).toFloat() * size * scale.value
            )
        }

        // Each edge is a cubic curve whose control points are pushed sideways to round the corners
        octagonPath.moveTo(octagonVertices[0].x, octagonVertices[0].y)
        octagonVertices.forEachIndexed { i, vertex ->
            val nextVertex = octagonVertices[(i + 1) % 8]
            // Both control points sit a quarter of the edge in from each end and share one
            // sideways shift: the unit vector from the centre to nextVertex turned 90°, times
            // cornerRadius (9.6dp here).
            val controlPoint1 = vertex + (nextVertex - vertex) * 0.25f +
                    ((nextVertex - Offset(centerX, centerY)).normalize().rotate(90f)) * cornerRadius
            val controlPoint2 = nextVertex - (nextVertex - vertex) * 0.25f +
                    ((nextVertex - Offset(centerX, centerY)).normalize().rotate(90f)) * cornerRadius
            octagonPath.cubicTo(
                controlPoint1.x, controlPoint1.y,
                controlPoint2.x, controlPoint2.y,
                nextVertex.x, nextVertex.y
            )
        }
        octagonPath.close()

        val checkmarkPath = Path()
        val p1 = Offset(centerX * 0.6f, centerY * 1.15f)
        val p2 = Offset(centerX * 0.85f, centerY * 1.4f)
        val p3 = Offset(centerX * 1.4f, centerY * 0.7f)

        // Scaling the raw coordinates works about the canvas origin, so at 0.9 the tick both
        // shrinks and shifts toward the top-left.
        checkmarkPath.moveTo(p1.x * checkmarkScale.value, p1.y * checkmarkScale.value)
        checkmarkPath.lineTo(p2.x * checkmarkScale.value, p2.y * checkmarkScale.value)
        checkmarkPath.lineTo(p3.x * checkmarkScale.value, p3.y * checkmarkScale.value)

        // The octagon is filled first so that the tick stroke lands on top of it.
        drawPath(
            path = octagonPath,
            color = octagonColor,
            style = Fill
        )

        drawPath(
            path = checkmarkPath,
            color = checkmarkColor,
            style = Stroke(
                width = 8.dp.toPx(),
                cap = StrokeCap.Round,
                join = StrokeJoin.Round
            )
        )
    }
}

fun Offset.normalize(): Offset {
    // Multiplying by the reciprocal length gives a unit vector; a zero Offset yields non-finite
    // components.
    val length = sqrt(x * x + y * y)
    return this * (1f / length)
}

fun Offset.rotate(degrees: Float): Offset {
    // Uses the 2D rotation matrix; with 90° this maps (x, y) to about (-y, x).
    val radians = Math.toRadians(degrees.toDouble())
    val cos = cos(radians)
    val sin = sin(radians)
    return Offset(
        x = (x * cos - y * sin).toFloat(),
        y = (x * sin + y * cos).toFloat()
    )
}

/*
 * Draws a cartoon sun face scaled to the canvas: a pale background disc, eight radial strokes, a
 * face disc, two eye dots, a stroked smile curve and two translucent blush circles. Disc radii use
 * the width alone, while ray and feature positions mix width and height, so a non-square canvas
 * stretches the layout but keeps the discs round.
 */
package com.peltania.phone.ui.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.cos
import kotlin.math.sin

// Simplified cartoon avatar
internal val ProfileAvatarPainter: DrawScope.() -> Unit = {
    val w = size.width
    val h = size.height
    val cx = w / 2f
    val cy = h / 2f

    // Light yellow background circle
    drawCircle(Color(0xFFFEF9C3), radius = w * 0.44f)

    // Rays — radiating sticks
    val hairColor = Color(0xFFEAB308)
    for (i in 0 until 8) {
        // Steps by π/4, so i from 0 to 7 covers a full turn; i = 2 gives π/2, which points
        // straight down because y grows downward.
        val angle = i * Math.PI / 4
        // Each ray runs from 0.21 to 0.3 of the size out from the centre, just outside the 0.19
        // face and inside the 0.44 background; on a 100px canvas, ray 0 spans x 71 to 80 at y 50.
        val sx = cx + (cos(angle) * w * 0.21).toFloat()
        val sy = cy + (sin(angle) * h * 0.21).toFloat()
        val ex = cx + (cos(angle) * w * 0.3).toFloat()
        val ey = cy + (sin(angle) * h * 0.3).toFloat()
        drawLine(hairColor, Offset(sx, sy), Offset(ex, ey),
            strokeWidth = w * 0.045f, cap = StrokeCap.Round)
    }

    // Face
    drawCircle(Color(0xFFFACC15), radius = w * 0.19f)

    // Eyes — simple dots
    val eyeColor = Color(0xFF92400E)
    val eyeR = w * 0.028f
    val eyeY = cy - h * 0.05f
    drawCircle(eyeColor, eyeR, Offset(cx - w * 0.09f, eyeY))
    drawCircle(eyeColor, eyeR, Offset(cx + w * 0.09f, eyeY))

    // Happy smile — curved arc
    val smilePath = Path().apply {
        moveTo(cx - w * 0.07f, cy + h * 0.02f)
        // The control point lies 0.09 h below centre while both ends sit at 0.02 h, so the curve
        // bows downward into a smile; its lowest point reaches only about 0.055 h.
        quadraticBezierTo(cx, cy + h * 0.09f, cx + w * 0.07f, cy + h * 0.02f)
    }
    drawPath(smilePath, eyeColor, style = Stroke(
        width = w * 0.03f,
        cap = StrokeCap.Round
    ))

    // Cheek blush left & right
    val blushColor = Color(0xFFFDBA74).copy(alpha = 0.35f)
    val blushY = cy + h * 0.02f
    drawCircle(blushColor, w * 0.06f, Offset(cx - w * 0.17f, blushY))
    drawCircle(blushColor, w * 0.06f, Offset(cx + w * 0.17f, blushY))
}

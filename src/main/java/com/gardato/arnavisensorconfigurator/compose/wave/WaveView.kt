/*
 * Draws a filled green wave that scrolls continuously across the whole available area. An infinite
 * transition drives a phase value. The Canvas rebuilds a path each frame from a sine curve offset
 * by that phase. It then closes the path along the bottom edge so the region under the curve is
 * filled.
 */
package com.gardato.arnavisensorconfigurator.compose.wave

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.tooling.preview.Preview
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlin.math.sin

@Composable
fun WaveView() {
    val infinite = rememberInfiniteTransition(label = "")
    // The phase runs linearly from 0 to 2π and repeats, and since the sine has the same value at
    // both ends, the wave loops without a jump, moving one full period every 2 seconds.
    val wavePhase = infinite.animateFloat(
        initialValue = 0f,
        targetValue = (2 * Math.PI).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing) // Анимация за 2 секунды
        ), label = ""
    )
    Canvas(modifier = Modifier.fillMaxSize()) {
        val path = Path()
        val width = size.width
        val height = size.height
        val amplitude = 15f // Высота волн
        // At 0.009 radians per pixel, one full wave spans about 698 pixels.
        val frequency = 0.009f // Частота волн (чем меньше, тем растянутее)
        // Генерация точек для волны
        path.moveTo(0f, height / 2) // Начало пути из левого центра
        for (x in 0..width.toInt()) {
            val y =
                height / 2 + amplitude * sin(x * frequency + wavePhase.value) // Считаем y-координату
            path.lineTo(x.toFloat(), y)
        }
        // Замыкаем путь, чтобы залить область под волной
        path.lineTo(width, height)
        path.lineTo(0f, height)
        path.close()

        clipRect {
            drawPath(path, color = Color(red = 0, green = 167, blue = 2))
        }
    }
}

@Preview(showBackground = true)
@Composable
fun WaveViewPreview() {
    ArnaviSensorConfiguratorTheme {
        WaveView()
    }


}

package com.gardato.arnavisensorconfigurator.compose.chart

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil

@Composable
fun LineGraphScreen(
    xArray: List<Int>,
    yArray: List<Int>,
    xAxisLabel: String? = null, // Nullable X-axis label
    yAxisLabel: String? = null  // Nullable Y-axis label
) {
    // Pair up x and y values as points
    val points = xArray.zip(yArray) { x, y -> Offset(x.toFloat(), y.toFloat()) }

    // Both lists must be non-empty, since maxOf and first throw on an empty list. The x axis gets
    // one interval per point, at most 6.
    Box(modifier = Modifier.fillMaxSize()) {
        // Pass processed points to the canvas
        LineGraphCanvas(
            points, calculateRoundedScale(
                points.maxOf { it.x }, if (points.size < 6) points.size else 6
            ), calculateScale(yArray)
        )

        // X-Axis label
        xAxisLabel?.let {
            Text(
                text = it, // Use non-null value
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp),
                style = TextStyle(fontSize = 12.sp)
            )
        }

        // Y-Axis label
        yAxisLabel?.let {
            Text(
                text = it, // Use non-null value
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp),
                style = TextStyle(fontSize = 12.sp),
            )
        }
    }
}

@Composable
fun LineGraphCanvas(
    points: List<Offset>, xAxis: GraphAxis, yAxis: GraphAxis
) {
    val paint = Paint().apply {
        color = Color.Black
        strokeWidth = 3f
        strokeCap = StrokeCap.Round
    }

    Canvas(modifier = Modifier.fillMaxSize()) {
        // These 60px margins hold the 30px tick labels: y labels start at x = 0, and x labels sit
        // on the bottom edge.
        val leftPadding = 60f
        val bottomPadding = 60f

        val chartWidth = size.width - leftPadding
        val chartHeight = size.height - bottomPadding
        val pointRadius = 5.dp.toPx()

        // Draw X and Y axes
        drawLine(
            color = Color.Black,
            start = Offset(leftPadding, chartHeight), // Start from leftPadding
            end = Offset(size.width, chartHeight)
        )
        drawLine(
            color = Color.Black,
            start = Offset(leftPadding, 0f), // Align with the X-axis origin
            end = Offset(leftPadding, chartHeight)
        )

        // Draw X-axis scale
        for (i in xAxis.scale.indices) {
            // There are always at least two x ticks, so this divisor is never zero.
            val x = leftPadding + i * (chartWidth / (xAxis.scale.size - 1))

            drawIntoCanvas {
                it.nativeCanvas.drawText(
                    Math.round(xAxis.scale[i]).toString(),
                    x - (if (i == 0) 0f else 35f),
                    size.height,
                    paint.asFrameworkPaint().apply { textSize = 30f }
                )
            }

            // The grid line for tick 0 would overlap the y axis.
            if (i > 0) {
                drawLine(
                    color = Color.LightGray,
                    start = Offset(x, 0f),
                    end = Offset(x, chartHeight)
                )
            }
        }

        // Draw Y-axis scale
        for (i in yAxis.scale.indices) {
            // Ticks are spaced evenly by index, not by value, with index 0 at the x axis.
            val y = chartHeight - i * (chartHeight / (yAxis.scale.size - 1))

            drawIntoCanvas {
                it.nativeCanvas.drawText(
                    Math.round(yAxis.scale[i]).toString(),
                    0f,
                    y,
                    paint.asFrameworkPaint().apply { textSize = 30f }
                )
            }

            // The top tick at y = 0 gets no grid line.
            if (i < yAxis.scale.size - 1) {
                drawLine(
                    color = Color.LightGray,
                    start = Offset(leftPadding, y),
                    end = Offset(size.width, y)
                )
            }
        }

        // Draw the line graph with rounded corners
        val path = Path().apply {
            // The path starts on the y axis at the first point's height, so the first segment runs
            // from the axis to that point.
            moveTo(
                leftPadding,
                chartHeight - (points.first().y / yAxis.max) * chartHeight
            ) // Start at the first point
            // Circles and labels are drawn right away, before drawPath, so the line is painted
            // over them.
            points.forEach { point ->
                val xCoordinate = leftPadding + (point.x / xAxis.max) * chartWidth
                // A value above yAxis.max maps above the top edge.
                val yCoordinate = chartHeight - (point.y / yAxis.max) * chartHeight
                lineTo(xCoordinate, yCoordinate)
                // Draw each point as a circle
                drawCircle(
                    color = Color.Black,
                    radius = pointRadius,
                    center = Offset(xCoordinate, yCoordinate)
                )

                // Draw the point's value above the point
                if (point.x != 0f && point.y != 0f) {
                    // Points with x or y equal to zero get no value label.
                    drawIntoCanvas {
                        it.nativeCanvas.drawText(
                            Math.round(point.y).toString(),
                            xCoordinate - 60, // Adjust for text alignment
                            yCoordinate - 10,
                            paint.asFrameworkPaint()
                                .apply { textSize = 30f } // Adjust text size as needed
                        )
                    }
                }
            }
        }

        drawPath(
            path = path,
            color = Color.Black,
            style = Stroke(
                width = 3.dp.toPx(),
                pathEffect = PathEffect.cornerPathEffect(10f) // Apply corner effect
            )
        )
    }
}

/**
 * Every item becomes a tick in ascending order, and max is the largest item. An empty list throws.
 */
fun calculateScale(items: List<Int>): GraphAxis {
    with(items.map { it.toFloat() }.sorted()) {
        return GraphAxis(this, this.last())
    }
}

/**
 * The interval is rounded up to a multiple of 100, so max is at least maxValue. For example, 950
 * with 6 points gives 950/600 = 1.58, which rounds up to 2, so the interval is 200, the ticks are
 * 0..1200 and max is 1200.
 */
fun calculateRoundedScale(maxValue: Float, maxPoints: Int): GraphAxis {
    // Step 1: Calculate the interval size by dividing maxValue by maxPoints, rounded up to hundreds
    val intervalSize = ceil(maxValue / (maxPoints * 100)).toFloat() * 100

    // Step 2: Create the list of points in intervals of intervalSize
    val scalePoints = (0..maxPoints).map { it * intervalSize.toFloat() }

    // Step 3: Return a GraphAxis object with the scale points and the last point as max
    return GraphAxis(scalePoints, scalePoints.last())
}

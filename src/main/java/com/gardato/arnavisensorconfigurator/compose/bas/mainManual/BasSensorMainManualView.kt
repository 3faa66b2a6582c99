/*
 * Draws a guided-tour overlay over a screen. Everything except a padded rounded rectangle around
 * the current step's highlight area is dimmed, a tooltip with the step's text and pointer
 * triangles sits above or below that area, and a header shows the mode name and a step counter.
 * Steps are the given elements ordered by their sort value, and the index of the current one lives
 * in remembered state that the Back and Forward buttons change. Moving to a step fires the scroll
 * callback matching its scrollDirection; stepping back past the first step calls onCancelEvent,
 * and pressing Forward on the last calls onCompleteEvent. The tooltip text reports its measured
 * size back into state that its own vertical offset reads.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.mainManual

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.data.BasManualType
import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.data.TrainingModeScrollDirection
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * Shows one step at a time, and the host gets only the callbacks, never the current index.
 * scrollIsActive removes the tooltip and the highlight hole, so the whole screen is dimmed.
 * reverse only chooses the starting step: the last instead of the first. The keys in the element
 * pairs are dropped and play no part.
 */
@Composable
fun BasSensorMainManualView(
    onCompleteEvent: () -> Unit = {},
    onCancelEvent: () -> Unit = {},
    onScrollDownEvent: () -> Unit = {},
    onScrollUpEvent: () -> Unit = {},
    manualMode: BasManualType,
    scrollIsActive: Boolean = false,
    elements: List<Pair<String, TrainingModeElement>>,
    reverse: Boolean = false,
) {
    // Resolved here, during composition, because the drawBehind lambda is a draw scope and cannot
    // call composable functions such as colorResource.
    val greenColor = colorResource(R.color.green)
    // sortedBy is stable, so elements with an equal sort keep their list order. In the small
    // preview all four have sort 1 and stay in the order given.
    val sortedElements = elements
        .sortedBy { it.second.sort }
        .map { it.second }

    // remember has no keys, so the starting index is computed only once: 2 with reverse and 3
    // elements, otherwise 0. Later changes to reverse or to the list length do not reset it.
    var curElementKeyState =
        remember { mutableIntStateOf(if (reverse) sortedElements.size - 1 else 0) }

    // Ends composition with nothing drawn when the index has no element. That happens for an empty
    // list, or at -1 after Back on the first step, until the host reacts to onCancelEvent.
    val currentElement = sortedElements.getOrNull(curElementKeyState.intValue) ?: return

    // Size in pixels of the tooltip's text as last laid out. It starts at zero, so the first
    // placement of a bottom-pointing tooltip ignores the text height. The offset lambda reads this
    // state and places the tooltip again once the text reports its real size.
    var annotatedSize by remember {
        mutableStateOf(androidx.compose.ui.geometry.Size.Zero)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .drawBehind {
                val backdropColor = Color.Transparent
                drawRect(color = backdropColor)

                val path = Path()
                // The highlight rectangle is in pixels: position (140, 140) and size 100×100 give
                // left/top 140 and right/bottom 240.
                val rectLeft = currentElement.highlightPosition.x
                val rectTop = currentElement.highlightPosition.y
                val rectRight = rectLeft + currentElement.highlightSize.width
                val rectBottom = rectTop + currentElement.highlightSize.height

                // While scrolling the path stays empty, so the clip below excludes nothing and the
                // whole screen is dimmed with no outline.
                if (!scrollIsActive) {
                    // Grows the rectangle by 10dp on each side. At density 2 that is 20px, turning
                    // 140..240 into 120..260.
                    val oldPadding = 10.dp.roundToPx()

                    path.addRoundRect(
                        RoundRect(
                            left = rectLeft - oldPadding,
                            top = rectTop - oldPadding,
                            right = rectRight + oldPadding,
                            bottom = rectBottom + oldPadding
                        )
                    )
                }

                val canvasSize = drawContext.size

                // Dim everything outside the highlighted area
                drawContext.canvas.save()
                // Difference leaves only the area outside the path drawable, so the dark fill
                // keeps the highlighted rectangle clear.
                drawContext.transform.clipPath(path, clipOp = ClipOp.Difference)
                drawRect(color = Color.Black.copy(alpha = 0.7f))
                // Restoring removes the clip before the outline is stroked; otherwise the half of
                // the stroke lying inside the path would be cut away.
                drawContext.canvas.restore()
                drawContext.size = canvasSize

                // Triple-pointer steps get the dimming and the clear hole but no green outline.
                if (currentElement.descriptionTrianglePosition == TrainingModeDescriptionTrianglePosition.BOTTOM_TRIPLE) return@drawBehind

                // The outline follows the padded path with a 1dp stroke; when the path is empty
                // nothing is drawn.
                drawPath(
                    path = path,
                    color = greenColor,
                    style = Stroke(width = 1.dp.toPx())
                )
            }
            .pointerInput(Unit) { detectTapGestures(onPress = {}) }
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // This empty row serves only as a 70dp band in the primary colour behind the header;
            // the surrounding Box stacks the title column and the counter over it.
            Row(
                modifier = Modifier
                    .background(colorResource(R.color.primary))
                    .fillMaxWidth()
                    .height(70.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
            }

            // Centred in the Box, the title block sits over the middle of the band.
            Column(
                modifier = Modifier.align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Режим работы",
                    color = colorResource(R.color.gray),
                    fontSize = 15.sp,
                )

                Spacer(modifier = Modifier.height(5.dp))

                // The when is an expression without else, so it must cover every BasManualType
                // value; a new value needs a title here before the code compiles.
                Text(
                    text = when (manualMode) {
                        BasManualType.STORE -> "Склад"
                        BasManualType.ANGLE -> "Угол"
                        BasManualType.ROTATION -> "Вращение"
                        BasManualType.VIBRATION -> "Вибрация"
                        BasManualType.BUCKET -> "Ковш"
                        BasManualType.BUCKET_TILT -> "Отвал"
                    },
                    color = colorResource(R.color.green),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // One-based step counter: index 0 of 3 elements reads "1 / 3".
            Text(
                text = "${curElementKeyState.intValue + 1} / ${elements.size}",
                color = colorResource(R.color.gray),
                fontSize = 12.sp,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .offset(x = (-20).dp, y = (-15).dp)
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        // While scrolling no tooltip is composed, so annotatedSize keeps its last measured value.
        if (!scrollIsActive) {
            Box(
                modifier = Modifier
                    .offset {
                        // Vertical offset in raw pixels from the top of the overlay, so the
                        // constant gaps do not scale with screen density. Only the text height is
                        // measured, not the padding. Bottom-pointing tooltips sit above the
                        // highlight: a highlight at y 400 with text 120px tall gives 400 - 120 -
                        // 140 = 140.
                        val y = when (currentElement.descriptionTrianglePosition) {
                            TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT,
                            TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT,
                            TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER,
                                ->
                                currentElement.highlightPosition.y.toInt() - annotatedSize.height.toInt() - 140

                            // The triple layout has 30dp padding instead of 8dp and pointers
                            // pushed further down, and uses a 210px gap: the same highlight and
                            // text give 400 - 120 - 210 = 70.
                            TrainingModeDescriptionTrianglePosition.BOTTOM_TRIPLE -> {
                                currentElement.highlightPosition.y.toInt() - annotatedSize.height.toInt() - 210
                            }

                            else -> {
                                // Top-pointing and all other tooltips sit below the highlight: y
                                // 140 and height 100 give 140 + 100 + 60 = 300.
                                currentElement.highlightPosition.y.toInt() + currentElement.highlightSize.height + 60
                            }
                        }

                        IntOffset(0, y = y)
                    }
                    .padding(5.dp)
                    .background(
                        color = colorResource(R.color.secondary), shape = RoundedCornerShape(8.dp)
                    )
                    .padding(
                        if (currentElement.descriptionTrianglePosition == TrainingModeDescriptionTrianglePosition.BOTTOM_TRIPLE) 30.dp else 8.dp
                    )
                    .widthIn(max = 360.dp)
                    .align(Alignment.TopCenter)
            ) {
                // The annotated text is used when present. Either branch reports its laid-out size
                // into annotatedSize, which feeds the offset above.
                if (currentElement.annotatedDescription != null) {
                    Text(
                        text = currentElement.annotatedDescription!!,
                        color = colorResource(R.color.primary),
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        modifier = Modifier.onGloballyPositioned {
                            annotatedSize = it.size.toSize()
                        }
                    )
                } else {
                    // A missing description shows as empty text, and its measured height still
                    // drives the offset.
                    Text(
                        text = currentElement.description ?: "",
                        textAlign = if (currentElement.descriptionTrianglePosition == TrainingModeDescriptionTrianglePosition.BOTTOM_TRIPLE) TextAlign.Center else null,
                        color = colorResource(R.color.primary),
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        modifier = Modifier.onGloballyPositioned { annotatedSize = it.size.toSize() }

                    )
                }

                // Draws three pointers along the bottom edge, at the start, centre and end. Each
                // is turned 180° and pushed 40dp down, past the 30dp padding, so it hangs below
                // the tooltip towards the highlight.
                if (currentElement.descriptionTrianglePosition == TrainingModeDescriptionTrianglePosition.BOTTOM_TRIPLE) {
                    // One painter and one tint are shared by all three images.
                    val trianglePaint = painterResource(id = R.drawable.tooltip_triangle)
                    val trianglecolorFilter = ColorFilter.tint(
                        colorResource(id = R.color.secondary)
                    )

                    Image(
                        painter = trianglePaint,
                        contentDescription = null,
                        modifier = Modifier.width(30.dp).align(Alignment.BottomStart)
                            .offset(0.dp, 40.dp)
                            .rotate(180f),
                        colorFilter = trianglecolorFilter
                    )

                    Image(
                        painter = trianglePaint,
                        contentDescription = null,
                        modifier = Modifier.width(30.dp).align(Alignment.BottomCenter)
                            .offset(0.dp, 40.dp)
                            .rotate(180f),
                        colorFilter = trianglecolorFilter
                    )

                    Image(
                        painter = trianglePaint,
                        contentDescription = null,
                        modifier = Modifier.width(30.dp).align(Alignment.BottomEnd)
                            .offset(0.dp, 40.dp)
                            .rotate(180f),
                        colorFilter = trianglecolorFilter
                    )
                } else {
                    val trianglePaint = painterResource(id = R.drawable.tooltip_triangle)
                    val trianglecolorFilter = ColorFilter.tint(
                        colorResource(id = R.color.secondary)
                    )

                    // Picks the tooltip corner or edge that the single pointer sits on. TOP_CENTER
                    // and any value not listed fall back to the top centre.
                    val alignment = when (currentElement.descriptionTrianglePosition) {
                        TrainingModeDescriptionTrianglePosition.TOP_RIGHT -> Alignment.TopEnd
                        TrainingModeDescriptionTrianglePosition.TOP_LEFT -> Alignment.TopStart
                        TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT -> Alignment.BottomStart
                        TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT -> Alignment.BottomEnd
                        TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER -> Alignment.BottomCenter
                        else -> Alignment.TopCenter
                    }

                    // Pushes the pointer 18dp out of the tooltip, down for bottom positions and up
                    // otherwise, so it clears the 8dp padding and sticks out of the background.
                    val trianglePositionOffsetY = when (currentElement.descriptionTrianglePosition) {
                        TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT,
                        TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT,
                        TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER,
                            -> 18.dp

                        else -> (-18).dp
                    }

                    // Pulls corner pointers 10dp in from the edge: a right pointer moves left, a
                    // left one moves right, and centred ones stay.
                    val trianglePositionOffsetX = when (currentElement.descriptionTrianglePosition) {
                        TrainingModeDescriptionTrianglePosition.TOP_RIGHT,
                        TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT,
                            -> (-10).dp

                        TrainingModeDescriptionTrianglePosition.TOP_LEFT,
                        TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT,
                            -> 10.dp

                        else -> 0.dp
                    }

                    // Bottom pointers are the same drawable turned half a turn, so they point the
                    // opposite way from the top ones.
                    val rotationDegress = when (currentElement.descriptionTrianglePosition) {
                        TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT,
                        TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT,
                        TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER,
                            -> 180f

                        else -> 0f
                    }

                    Image(
                        painter = trianglePaint,
                        contentDescription = null,
                        modifier = Modifier
                            .width(30.dp)
                            .align(alignment)
                            .offset(trianglePositionOffsetX, trianglePositionOffsetY)
                            .rotate(rotationDegress),
                        colorFilter = trianglecolorFilter
                    )
                }
            }
        }

        // The weighted spacer fills the height left in the overlay, pushing the button row to the
        // bottom, above the final spacer.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.weight(1f))

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Weighted spacers on both sides centre the two buttons horizontally.
                Spacer(modifier = Modifier.weight(1f))

                // Moves back first, then scrolls for the step it arrives at. From step 0 the index
                // becomes -1; getOrNull then gives null, so no scroll callback fires, and
                // onCancelEvent is called.
                Button(
                    onClick = {
                        curElementKeyState.intValue = curElementKeyState.intValue - 1
                        when (sortedElements.getOrNull(curElementKeyState.intValue)?.scrollDirection) {
                            TrainingModeScrollDirection.DOWN -> onScrollDownEvent()
                            TrainingModeScrollDirection.UP -> onScrollUpEvent()
                            else -> {}
                        }

                        if (curElementKeyState.intValue < 0) {
                            onCancelEvent()
                        }
                    },
                    modifier = Modifier
                        .widthIn(max = 150.dp)
                        .alpha(if (curElementKeyState.intValue == 0 && manualMode == BasManualType.STORE) 0f else 1f)
                        .fillMaxWidth(),
                    enabled = !(curElementKeyState.intValue == 0 && manualMode == BasManualType.STORE),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp),
                    shape = MaterialTheme.shapes.small
                ) {
                    Text(
                        text = "Назад".uppercase(),
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                Spacer(modifier = Modifier.width(10.dp))

                // On the last step the index is left unchanged and onCompleteEvent is called: with
                // 3 elements, index 2 completes. Otherwise the index moves forward and the new
                // step's direction triggers a scroll.
                Button(
                    onClick = {
                        if (curElementKeyState.intValue < elements.size - 1) {
                            curElementKeyState.intValue = curElementKeyState.intValue + 1
                            when (sortedElements.getOrNull(curElementKeyState.intValue)?.scrollDirection) {
                                TrainingModeScrollDirection.DOWN -> onScrollDownEvent()
                                TrainingModeScrollDirection.UP -> onScrollUpEvent()
                                else -> {}
                            }
                        } else {
                            onCompleteEvent()
                        }
                    },
                    modifier = Modifier
                        .widthIn(max = 150.dp)
                        .fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp),
                    shape = MaterialTheme.shapes.small
                ) {
                    Text(
                        text = "Вперед".uppercase(),
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                Spacer(modifier = Modifier.weight(1f))
            }

            // Bottom margin below the buttons: triple-pointer steps reserve 220dp instead of 90dp.
            Spacer(modifier = Modifier.height(if (currentElement.descriptionTrianglePosition == TrainingModeDescriptionTrianglePosition.BOTTOM_TRIPLE) 220.dp else 90.dp))
        }
    }
}

/**
 * Shows three top-pointing steps in STORE mode at the same spot. mapOf keeps insertion order, so
 * toList yields them in order, and Back is hidden on the first step.
 */
@PreviewLightDark
@Composable
fun BasSensorMainManualViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorMainManualView(
            manualMode = BasManualType.STORE,
            elements = mapOf(
                "arrowIcon" to TrainingModeElement(
                    sort = 1,
                    highlightSize = IntSize(100, 100),
                    description = "Если выполняется обновление, то дождитесь его завершения.",
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_CENTER,
                    highlightPosition = Offset(140f, 140f),
                ),
                "arrowIcon2" to TrainingModeElement(
                    sort = 2,
                    highlightSize = IntSize(100, 100),
                    description = "Если выполняется обновление, то дождитесь его завершения.",
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_CENTER,
                    highlightPosition = Offset(140f, 140f),
                ),
                "arrowIcon3" to TrainingModeElement(
                    sort = 3,
                    highlightSize = IntSize(100, 100),
                    description = "Если выполняется обновление, то дождитесь его завершения.",
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_CENTER,
                    highlightPosition = Offset(140f, 140f),
                )
            ).toList(),
        )
    }
}

/**
 * Shows four bottom-pointing variants in ANGLE mode, all with sort 1. The stable sort keeps them
 * in the order written, so the triple layout shows first, and Back is visible on it.
 */
@PreviewLightDark
@Composable
fun BasSensorMainManualViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorMainManualView(
            manualMode = BasManualType.ANGLE,
            elements = mapOf(
                "triple" to TrainingModeElement(
                    sort = 1,
                    description = "Показывает заряд общего аккумулятора системы. Если значение ниже 10%, значит аккумуляторная батарея разряжена и автомобиль нельзя использовать.",
                    highlightPosition = Offset(140f, 140f),
                    highlightSize = IntSize(100, 100),
                    scrollDirection = TrainingModeScrollDirection.DOWN,
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_TRIPLE
                ),
                "leftTriangle" to TrainingModeElement(
                    sort = 1,
                    description = "Показывает заряд общего аккумулятора системы. Если значение ниже 10%, значит аккумуляторная батарея разряжена и автомобиль нельзя использовать",
                    highlightPosition = Offset(140f, 140f),
                    highlightSize = IntSize(100, 100),
                    scrollDirection = TrainingModeScrollDirection.DOWN,
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT
                ),
                "rightTriangle" to TrainingModeElement(
                    sort = 1,
                    description = "Показывает заряд общего аккумулятора системы. Если значение ниже 10%, значит аккумуляторная батарея разряжена и автомобиль нельзя использовать",
                    highlightPosition = Offset(140f, 140f),
                    highlightSize = IntSize(100, 100),
                    scrollDirection = TrainingModeScrollDirection.DOWN,
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT
                ),
                "centerTriangle" to TrainingModeElement(
                    sort = 1,
                    description = "Показывает заряд общего аккумулятора системы. Если значение ниже 10%, значит аккумуляторная батарея разряжена и автомобиль нельзя использовать",
                    highlightPosition = Offset(140f, 140f),
                    highlightSize = IntSize(100, 100),
                    scrollDirection = TrainingModeScrollDirection.DOWN,
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER
                )
            )
                .toList()
        )
    }
}

/*
 * Draws a step-by-step guided overlay for a sensor settings screen. A translucent black layer
 * covers the screen except for a framed cut-out around the current element's highlight rectangle,
 * with a tooltip bubble above or below it and Back/Next buttons at the bottom. Elements arrive
 * paired with string keys, but only their TrainingModeElement values are used, ordered by sort.
 * The remembered index curElementKey selects the element shown, and each button press moves that
 * index, fires the scroll callback of the newly selected element, and calls onCancelEvent or
 * onCompleteEvent once the index passes either end. The tooltip text writes its measured size into
 * annotatedSize, which the bubble's offset reads when it is placed.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManual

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
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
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
 * The step index and checkbox flag live in remember, so they survive recomposition but start at 0
 * and false for each new instance. Everything else comes from the caller through parameters and
 * returns through callbacks. manualMode picks the header title and decides whether the header and
 * the don't-show-again option appear. scrollIsActive hides both the cut-out and the tooltip.
 */
@Composable
fun BasSensorSettingsManualView(
    onCompleteEvent: () -> Unit = {},
    onCancelEvent: () -> Unit = {},
    onScrollDownEvent: () -> Unit = {},
    onScrollUpEvent: () -> Unit = {},
    onDontShowAgainChangeEvent: (Boolean) -> Unit = {},
    manualMode: BasManualType,
    scrollIsActive: Boolean = false,
    elements: List<Pair<String, TrainingModeElement>>
) {
    // Состояние для чекбокса
    var isDontShowAgainCheckbox by remember { mutableStateOf(false) }

    // Цвета
    val greenColor = colorResource(id = R.color.green)
    // Width of the spacer between the Back and Next buttons. The Back/Next buttons are capped at
    // 150 dp each, so together with this gap the button row is at most 310 dp wide.
    val gapHorizontal = 10.dp

    // Сортировка элементов по sort
    val sortedElements = elements.sortedWith { a, b -> a.second.sort.compareTo(b.second.sort) }
        .map { it.second }

    // Состояние для отслеживания текущего элемента
    var curElementKey by remember { mutableIntStateOf(0) }

    // Текущий элемент
    val element = sortedElements.getOrNull(curElementKey) ?: return

    // Размеры текста
    var annotatedSize by remember { mutableStateOf(Size.Zero) }

    // This code is reached only while curElementKey indexes sortedElements. Back on the first step
    // makes the index -1, and Next on the last step makes it equal to the list size. In both cases
    // getOrNull yields null and the function returns before emitting anything. This full-screen
    // Box is both the dimming layer and the tap barrier.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .drawBehind {
                // A fully transparent fill leaves the canvas unchanged; the visible dimming comes
                // from the clipped rectangle below.
                drawRect(color = Color.Transparent)

                // The path stays empty while scrolling is active, so the clip removes nothing and
                // the whole screen is dimmed with no frame.
                val path = Path()

                if (!scrollIsActive) {
                    // The hole grows the highlight rectangle by 10 dp on every side, and
                    // highlightPosition and highlightSize are used as raw pixels in this Box's
                    // coordinates. For the first preview element, at a density where 10 dp rounds
                    // to 26 px, it spans x 223 to 851 and y 1268 to 1411.
                    val radiusPx = 10.dp.roundToPx()
                    // No corner radii are passed, so the corners are square and radiusPx acts only
                    // as outward padding.
                    path.addRoundRect(
                        roundRect = RoundRect(
                            left = element.highlightPosition.x - radiusPx,
                            top = element.highlightPosition.y - radiusPx,
                            right = element.highlightPosition.x + element.highlightSize.width + radiusPx,
                            bottom = element.highlightPosition.y + element.highlightSize.height + radiusPx,
                        )
                    )
                }

                // save and restore bracket the clip, so it limits only the dimming rectangle and
                // not the green outline drawn afterwards.
                drawContext.canvas.save()
                // ClipOp.Difference keeps everything outside the path, so the highlighted element
                // stays undimmed.
                drawContext.transform.clipPath(path, ClipOp.Difference)
                // 70 percent opaque black over whatever lies behind this overlay.
                drawRect(color = Color.Black.copy(alpha = 0.7f))
                drawContext.canvas.restore()

                // Frames the cut-out with a 1 dp green stroke; with an empty path nothing visible
                // is stroked.
                drawPath(
                    path = path,
                    color = greenColor,
                    style = Stroke(width = 1.dp.toPx())
                )
            }
            .pointerInput(Unit) {
                // Перехватывает нажатия, чтобы они не доходили до экрана под затемнением
                detectTapGestures(onPress = {})
            }
    ) {
        // The step counter is aligned inside this same Box, at the right side of the header area.
        // It shows curElementKey + 1 over elements.size, so the first preview starts at "1 / 2".
        Box(modifier = Modifier.fillMaxWidth()) {

            // Верхняя панель с режимом и заголовком
            if (manualMode == BasManualType.STORE && curElementKey > 0 || manualMode != BasManualType.STORE) {
                // The header appears for every mode except STORE, and in STORE mode only from the
                // second step on. This when is used as a value, so it must stay exhaustive over
                // BasManualType; adding a mode without a title here will not compile.
                val title = when (manualMode) {
                    BasManualType.STORE -> "Склад"
                    BasManualType.ANGLE -> "Угол"
                    BasManualType.ROTATION -> "Вращение"
                    BasManualType.VIBRATION -> "Вибрация"
                    BasManualType.BUCKET -> "Ковш"
                    BasManualType.BUCKET_TILT -> "Отвал"
                }

                // This empty Row forms a 70 dp primary-coloured bar, and that bar sets the height
                // of the header Box.
                Row(
                    modifier = Modifier
                        .background(colorResource(id = R.color.primary))
                        .fillMaxWidth()
                        .height(70.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {}

                // Centred in the header Box, so the two title lines sit over the middle of the
                // bar.
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A fixed caption above the mode name.
                    Text(
                        text = "Режим работы",
                        color = colorResource(id = R.color.gray),
                        fontSize = 15.sp
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    Text(
                        text = title,
                        color = colorResource(id = R.color.green),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // Счётчик элементов
            Text(
                text = "${curElementKey + 1} / ${elements.size}",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .offset((-20).dp, (-15).dp),
                color = colorResource(id = R.color.gray),
                fontSize = 12.sp
            )
        }

        // Основной контент
        Spacer(modifier = Modifier.height(10.dp))

        // The tooltip bubble is drawn only when scrolling is inactive, matching the cut-out
        // condition.
        if (!scrollIsActive) {
            // Horizontal inset of the pointer triangle from the bubble's side edge.
            val gap = 10.dp
            Box(
                modifier = Modifier
                    .offset {
                        // The position is computed inside the offset lambda, so it reads
                        // annotatedSize at placement time, in pixels. For BOTTOM_* pointers, the
                        // bubble top is the highlight's y minus its height minus the measured text
                        // height. All other positions go 60 px below the highlight's bottom edge;
                        // for the second preview element that is 485 + 200 + 60 = 745.
                        val yOffset = when (element.descriptionTrianglePosition) {
                            TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT,
                            TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT,
                            TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER -> {
                                // annotatedSize starts as Size.Zero. On the first placement the
                                // text height therefore counts as 0, and the bubble moves once
                                // onGloballyPositioned reports the real size.
                                element.highlightPosition.y.toInt() - element.highlightSize.height - annotatedSize.height.toInt()
                            }
                            else -> element.highlightPosition.y.toInt() + element.highlightSize.height + 60
                        }
                        // Only y is shifted. Horizontal position comes from TopCenter alignment
                        // and the 360 dp width cap.
                        IntOffset(0, yOffset)
                    }
                    .padding(5.dp)
                    .background(
                        color = colorResource(id = R.color.secondary),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(8.dp)
                    .widthIn(max = 360.dp)
                    .align(Alignment.TopCenter)
            ) {
                // Styled text takes precedence over the plain description.
                if (element.annotatedDescription != null) {
                    // Both branches write the text's measured size into annotatedSize; this
                    // excludes the bubble's padding.
                    Text(
                        text = element.annotatedDescription,
                        modifier = Modifier.onGloballyPositioned { annotatedSize = it.size.toSize() },
                        color = colorResource(id = R.color.primary),
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                } else {
                    // A null description still renders an empty Text, so the bubble and its size
                    // report remain.
                    val descriptionText = element.description ?: ""

                    Text(
                        text = descriptionText,
                        modifier = Modifier.onGloballyPositioned { annotatedSize = it.size.toSize() },
                        color = colorResource(id = R.color.primary),
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                }

                // A single pointer drawable serves all positions through alignment, offset and
                // rotation.
                val image = painterResource(id = R.drawable.tooltip_triangle)
                // Tinted with the bubble's colour so the pointer looks like part of the bubble.
                val tint = ColorFilter.tint(color = colorResource(id = R.color.secondary))
                // The bubble corner or edge the pointer attaches to. Positions not listed, such as
                // TOP_CENTER, fall back to the top centre.
                val boxAlignment = when (element.descriptionTrianglePosition) {
                    TrainingModeDescriptionTrianglePosition.TOP_RIGHT -> Alignment.TopEnd
                    TrainingModeDescriptionTrianglePosition.TOP_LEFT -> Alignment.TopStart
                    TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT -> Alignment.BottomStart
                    TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT -> Alignment.BottomEnd
                    TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER -> Alignment.BottomCenter
                    else -> Alignment.TopCenter
                }

                // Pulls the pointer 10 dp inward from the side it is aligned to; centred pointers
                // are not shifted.
                val xOffset = when (element.descriptionTrianglePosition) {
                    TrainingModeDescriptionTrianglePosition.TOP_RIGHT,
                    TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT -> -gap
                    TrainingModeDescriptionTrianglePosition.TOP_LEFT,
                    TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT -> gap
                    else -> 0.dp
                }

                // Pushes the pointer 18 dp past the bubble's bottom or top edge, so it sticks out
                // on the side facing the highlight.
                val yOffset = when (element.descriptionTrianglePosition) {
                    TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT,
                    TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT,
                    TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER -> 18.dp
                    else -> -18.dp
                }

                // Bottom pointers are turned 180 degrees, so they face the opposite way from top
                // pointers.
                val rotate = when (element.descriptionTrianglePosition) {
                    TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT,
                    TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT,
                    TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER -> 180f
                    else -> 0f
                }

                // Modifier order matters here: align places the image, offset moves it, and rotate
                // turns it about its own centre.
                Image(
                    painter = image,
                    contentDescription = null,
                    modifier = Modifier
                        .width(30.dp)
                        .align(boxAlignment)
                        .offset(xOffset, yOffset)
                        .rotate(rotate),
                    colorFilter = tint
                )
            }
        }

        // Нижняя часть с кнопками
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The weighted spacer takes the leftover height, pushing the button rows down toward
            // the 90 dp bottom spacer.
            Spacer(modifier = Modifier.weight(1f))
            // The checkbox appears only on the last step of non-STORE manuals, checked against
            // elements.size. For example, with two elements it shows when curElementKey is 1.
            if (manualMode != BasManualType.STORE && curElementKey + 1 == elements.size) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Equal weighted spacers on both sides centre the checkbox button.
                    Spacer(modifier = Modifier.weight(1f))

                    // Each press flips the local flag and passes the new value out. The caller
                    // cannot preset it, so it always starts unchecked.
                    Button(
                        onClick = {
                            isDontShowAgainCheckbox = !isDontShowAgainCheckbox
                            onDontShowAgainChangeEvent(isDontShowAgainCheckbox)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The icon follows the local flag between the checked and unchecked
                            // drawables.
                            val checkboxImage = if (isDontShowAgainCheckbox) {
                                painterResource(id = R.drawable.checkbox_checked)
                            } else {
                                painterResource(id = R.drawable.checkbox_unchecked)
                            }

                            Image(
                                modifier = Modifier.size(13.dp),
                                painter = checkboxImage,
                                contentDescription = "don't show again checkbox"
                            )
                            Spacer(modifier = Modifier.width(5.dp))
                            // The label brightens when the box is checked.
                            Text(
                                text = "Больше не показывать",
                                color = if (isDontShowAgainCheckbox) {
                                    colorResource(id = R.color.text1)
                                } else {
                                    colorResource(id = R.color.gray)
                                },
                                fontSize = 12.sp
                            )
                        }
                    }

                    Spacer(modifier = Modifier.weight(1f))
                }

                // Separates the checkbox row from the navigation buttons.
                Spacer(modifier = Modifier.height(10.dp))
            }

            // The Back and Next buttons are centred by equal weighted spacers.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Spacer(modifier = Modifier.weight(1f))

                // Кнопка "Назад"
                Button(
                    modifier = Modifier
                        .widthIn(max = 150.dp)
                        .fillMaxWidth(),
                    shape = MaterialTheme.shapes.small,
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    onClick = {
                        curElementKey -= 1

                        when (sortedElements.getOrNull(curElementKey)?.scrollDirection) {
                            // The scroll callback follows the scrollDirection of the element now
                            // selected after the decrement. Leaving step 0 finds no element, so no
                            // scroll fires.
                            TrainingModeScrollDirection.UP -> onScrollUpEvent()
                            TrainingModeScrollDirection.DOWN -> onScrollDownEvent()
                            else -> {}
                        }

                        if (curElementKey < 0) {
                            // Cancel fires when the index drops below zero; the resulting
                            // recomposition then returns early and draws nothing.
                            onCancelEvent()
                        }
                    }
                ) {
                    Text(
                        text = "Назад",
                        color = colorResource(id = R.color.text1),
                        fontSize = 15.sp
                    )
                }

                // Fixed gap between the two buttons.
                Spacer(modifier = Modifier.width(gapHorizontal))

                // Кнопка "Далее"
                Button(
                    modifier = Modifier
                        .widthIn(max = 150.dp)
                        .fillMaxWidth(),
                    shape = MaterialTheme.shapes.small,
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(id = R.color.green)
                    ),
                    onClick = {
                        curElementKey += 1

                        when (sortedElements.getOrNull(curElementKey)?.scrollDirection) {
                            // The same lookup as Back, after the increment. Moving past the last
                            // step finds no element, so only completion follows.
                            TrainingModeScrollDirection.UP -> onScrollUpEvent()
                            TrainingModeScrollDirection.DOWN -> onScrollDownEvent()
                            else -> {}
                        }

                        if (curElementKey >= elements.size) {
                            // Completion fires when the index reaches elements.size, one past the
                            // last step.
                            onCompleteEvent()
                        }
                    }
                ) {
                    // On the last step the label switches to its closing text, matching the press
                    // that triggers onCompleteEvent.
                    Text(
                        text = if (curElementKey == elements.size - 1) "Закрыть" else "Далее",
                        color = colorResource(id = R.color.text1),
                        fontSize = 15.sp
                    )
                }

                Spacer(modifier = Modifier.weight(1f))
            }
            // Keeps the buttons 90 dp above the bottom edge of the overlay.
            Spacer(modifier = Modifier.height(90.dp))
        }
    }
}

/**
 * Pixel 7 preview on black in VIBRATION mode with two steps. The first step uses styled text with
 * a bottom-centre pointer, so its bubble is placed above the highlight.
 */
@Preview(
    showBackground = true,
    device = Devices.PIXEL_7,
    backgroundColor = 0xFF000000
)
@Composable
fun BasSensorMainManualViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // The index starts at 0, so the element with sort 0 is shown first.
        BasSensorSettingsManualView(
            manualMode = BasManualType.VIBRATION,
            elements = listOf(
                "mainPage.capacityAdjustments.adjustmentTabs.storeSaturationLevel" to TrainingModeElement(
                    highlightPosition = Offset(249f, 1294f),
                    highlightSize = IntSize(576, 91),
                    description = null,
                    annotatedDescription = buildAnnotatedString {
                        // Line breaks are explicit newlines, so the bubble's height, and with it
                        // the placement of a bottom-pointer bubble, depends on how many lines are
                        // built here.
                        append("Под этим пунктом собраны все значения")
                        append("\n")
                        append("полезной массы ")
                        // The italic span and the bold superscript that follows show that styles
                        // nest only inside withStyle blocks.
                        withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append("TTI") }
                        append(" ")
                        withStyle(
                            SpanStyle(baselineShift = BaselineShift.Superscript, fontWeight = FontWeight.Bold)
                        ) { append("1") }
                        append(".")
                        append("\n")
                        append("\n")
                        append("Пиктограмма над блоком показывает, ")
                        append("\n")
                        append("по какому материалу изменяются значения ")
                        withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append("TTI") }
                        append(": по полотну")
                        append("\n")
                        append("или по почве.")
                    },
                    scrollDirection = TrainingModeScrollDirection.UP,
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER,
                    sort = 0
                ),
                "warehouse.capacityIdentification.dumpTrailer" to TrainingModeElement(
                    highlightPosition = Offset(249f, 485f),
                    highlightSize = IntSize(577, 200),
                    description = "Blok s \"Kuzov Avtoposevki\" pozvoljaet skonfigurirovat' mnozhestvo vsponomogatel'nyh nastroek dlja avtoposevki.",
                    scrollDirection = TrainingModeScrollDirection.DOWN,
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_CENTER,
                    sort = 1
                ),
            )
        )
    }
}

/**
 * Smaller-screen preview in STORE mode with scrollIsActive, so it shows a uniform dim with no
 * cut-out or tooltip. Being the first STORE step, it has no header. Its single element makes the
 * counter read "1 / 1" and Next show its closing label.
 */
@Preview(
    showBackground = true,
    device = Devices.PIXEL_2,
    backgroundColor = 0xFF000000
)
@Composable
fun BasSensorMainManualViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualView(
            manualMode = BasManualType.STORE,
            scrollIsActive = true,
            elements = listOf(
                "pageMain.massSummary" to TrainingModeElement(
                    highlightPosition = Offset(270f, 714f),
                    highlightSize = IntSize(537, 66),
                    description = "Данный счетчик показывает общую \"полезную массу\"",
                    scrollDirection = TrainingModeScrollDirection.DOWN,
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_LEFT,
                    sort = 0
                ),
            )
        )
    }
}

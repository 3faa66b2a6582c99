/*
 * Shows a full-screen overlay that walks the user through a four-page guide for an angle mode, one
 * page at a time, and reports only the outcome through two callbacks. The public composable owns
 * the step counter and the scroll state. A when-block picks one of the four private page
 * composables from the counter, and the two buttons either move the counter or, at either end,
 * fire onCancelEvent or onConfirmEvent. A LaunchedEffect keyed on the step plays a one-time scroll
 * hint when a page overflows. Two previews render the overlay from its first page and, with
 * reverse set, from its last.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualAngle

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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

import kotlinx.coroutines.launch

/**
 * The caller decides what Cancel and Confirm do, since this view never removes itself, and both
 * callbacks default to no-ops. reverse only picks the starting page: false starts on 1 and true
 * starts on stepsCount, which is 4.
 */
@Composable
fun BasSensorSettingsManualAngleView(
    onCancelEvent: (() -> Unit) = {},
    onConfirmEvent: (() -> Unit) = {},
    reverse: Boolean = false
) {

    // Held in state but never changed here. It bounds the counter and appears in the header, while
    // the when below has branches only for 1 to 4.
    val stepsCount = remember { mutableIntStateOf(4) }
    // Evaluated once, because remember has no key, so a later change of reverse does not move the
    // current page. The buttons keep the value within 1..stepsCount.
    val currentStep = remember { mutableIntStateOf(if (reverse) stepsCount.intValue else 1) }

    // Shared by the verticalScroll modifier and the LaunchedEffect, which reads its maxValue and
    // drives the hint animation.
    val scrollState = rememberScrollState()
    // Becomes true once the scroll hint has started, so the hint plays at most once while this
    // composable stays in composition.
    val isHaveScrollShowed = remember { mutableStateOf(false) }
    // This scope is cancelled only when the view leaves composition, so a hint launched in it
    // outlives a step change.
    val coroutineScope = rememberCoroutineScope()

    // Dims the whole screen with the primary colour at 70% alpha and centers the card within it.
    Column(
        modifier = Modifier
            .background(colorResource(R.color.primary).copy(alpha = 0.7f))
            .fillMaxSize()
            // intercepts presses so they don't reach the screen underneath
            .pointerInput(Unit) {
                detectTapGestures(
                    onPress = {}
                )
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Reused below: as 20dp for the card padding and the gap above the buttons, and halved to
        // 10dp for the button padding and the gap between the buttons.
        val contentPadding: Dp = 20.dp

        // clip comes before background so the fill gets rounded corners, and padding comes after
        // background so it sits inside the coloured area. widthIn followed by fillMaxWidth fills
        // the width up to 350dp, and the height is fixed at 750dp.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .widthIn(max = 350.dp)
                .height(750.dp)
                .fillMaxWidth()
                .background(colorResource(R.color.primary))
                .padding(vertical = 25.dp, horizontal = contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The Box stacks both texts in one area, so the title stays truly centered while the
            // counter sits at the right edge over the same row.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                Text(
                    text = "Режим работы",
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = colorResource(R.color.gray),
                    fontSize = 15.sp
                )
                // Reads, for example, "2 / 4" on the second page. It is shifted 10dp up so it sits
                // above the title baseline.
                Text(
                    text = "${currentStep.intValue} / ${stepsCount.intValue}",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .offset(y = (-10).dp),
                    color = colorResource(R.color.gray),
                    fontSize = 12.sp
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            val maxWidth = 300.dp

            // Only this inner column scrolls, so the header stays fixed while a long page scrolls
            // under it.
            Column(
                modifier = Modifier
                    .widthIn(max = maxWidth)
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Exactly one page is composed for each value from 1 to 4. Any other value would
                // leave only the spacers and buttons.
                when (currentStep.intValue) {
                    1 -> BasSensorSettingsManualAngleStep1View()
                    2 -> BasSensorSettingsManualAngleStep2View()
                    3 -> BasSensorSettingsManualAngleStep3View()
                    4 -> BasSensorSettingsManualAngleStep4View()
                }

                Spacer(modifier = Modifier.height(contentPadding))
                // The weighted spacer is meant to push the button row toward the bottom when a
                // page is short.
                Spacer(modifier = Modifier.weight(1f))

                // The weighted spacers on both sides take equal leftover width, which centers the
                // pair of buttons.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                    Spacer(modifier = Modifier.weight(1f))

                    // On the first page this button cancels, and on every other page it steps
                    // back, so the counter never drops below 1.
                    Button(
                        onClick = {
                            if (currentStep.intValue == 1) {
                                onCancelEvent.invoke()
                            } else {
                                currentStep.intValue -= 1
                            }
                        },
                        modifier = Modifier
                            .widthIn(max = 150.dp)
                            .fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(horizontal = contentPadding / 2, vertical = 13.dp)
                    ) {
                        // Uses the same condition as onClick, so the label switches between
                        // "Отмена" and "Назад" in step with the action.
                        Text(
                            text = if (currentStep.intValue == 1) "Отмена" else "Назад",
                            color = Color.Red,
                            fontSize = 15.sp
                        )
                    }
                    Spacer(modifier = Modifier.width(contentPadding / 2))
                    // On the last page this button confirms, and otherwise it steps forward, so
                    // the counter never goes past stepsCount. On confirm the counter stays on the
                    // last page.
                    Button(
                        onClick = {
                            if (currentStep.intValue == stepsCount.intValue) {
                                onConfirmEvent.invoke()
                            } else {
                                currentStep.intValue += 1
                            }
                        },
                        modifier = Modifier
                            .widthIn(max = 150.dp)
                            .fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
                        contentPadding = PaddingValues(horizontal = contentPadding / 2, vertical = 13.dp)
                    ) {
                        // Uses the same condition as onClick, so the label reads "Включить" only
                        // on the last page and "Далее" before it.
                        Text(
                            text = if (currentStep.intValue == stepsCount.intValue) "Включить" else "Далее",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                    Spacer(modifier = Modifier.weight(1f))

                }

            }

        }

    }

    // Runs again on every page change. If the page fits, meaning maxValue is 100px or less (say
    // 80), nothing happens and the flag stays false, so a later page with a maxValue of, say, 250
    // still gets the hint.
    LaunchedEffect(currentStep.intValue) {
        if (!isHaveScrollShowed.value) {
            if (scrollState.maxValue > 100) {
                // Launched in the remembered scope rather than the effect's own, so a page change
                // does not cancel a running hint.
                coroutineScope.launch {
                    // briefly scrolls the content to hint that it is scrollable
                    isHaveScrollShowed.value = true
                    // animateScrollTo suspends until it finishes, so the two calls run in order:
                    // first scroll to the bottom, then back to the top.
                    scrollState.animateScrollTo(scrollState.maxValue)
                    scrollState.animateScrollTo(0)
                }
            }
        }
    }

}

/**
 * The intro page. Like the other pages, it emits its children with no container of its own, so
 * they stack directly in the caller's scrolling column.
 */
@Composable
private fun BasSensorSettingsManualAngleStep1View() {

    Image(
        painter = painterResource(R.drawable.bas_manual_icon_angle),
        contentDescription = "Angle",
        modifier = Modifier.size(40.dp)
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        modifier = Modifier
            .fillMaxWidth(),
        text = "Угол",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(5.dp))
    Text(
        text = "Применяется для контроля работы подвижных частеи\u0306 механизмов.",
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp
    )
    Spacer(modifier = Modifier.height(10.dp))

    // Three spans are built, and only the middle one is bold and green. An empty SpanStyle adds
    // nothing, so those spans keep the colour, size and weight passed to Text below.
    val text = buildAnnotatedString {

        withStyle(
            style = SpanStyle()
        ) {
            append("Может быть установлен на ")
        }

        withStyle(
            style = SpanStyle(
                fontWeight = FontWeight.Bold,
                color = colorResource(R.color.green)
            )
        ) {
            append("самосвал, стрелу крана, мусоровоз ")
        }

        withStyle(
            style = SpanStyle()
        ) {
            append("или другие подобные механизмы спецтехники.")
        }
    }

    // The colour, size and light weight set here are the base for every span that does not
    // override them.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp
    )

}

/**
 * The second page. Its badge reads "1" because the intro page is not numbered, so badges 1 to 3
 * match header steps 2 to 4.
 */
@Composable
private fun BasSensorSettingsManualAngleStep2View() {

    val contentPadding: Dp = 10.dp
    val shape = RoundedCornerShape(15.dp)

    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Угол",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(contentPadding))

    // A small numbered badge. clip comes before background to round the fill, and the padding of
    // 5dp vertical and 13dp horizontal sits inside the green area.
    Text(
        text = "1",
        modifier = Modifier
            .clip(RoundedCornerShape(contentPadding / 2))
            .background(
                color = colorResource(R.color.green)
            )
            .padding(vertical = contentPadding / 2, horizontal = contentPadding + 3.dp),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )

    Spacer(modifier = Modifier.height(contentPadding))

    Text(
        text = "Установить датчик на самую подвижную часть механизма",
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )

    Spacer(modifier = Modifier.height(15.dp))

    // Clipping the Row with the 15dp shape rounds both the light panel and the image corners that
    // reach its edge.
    Row(
        modifier = Modifier
            .clip(shape)
            .background(colorResource(R.color.primary_light)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Fills the panel width, with 20dp of padding above and 10dp on the right. Crop scales the
        // image to cover that area, trimming any overflow.
        Image(
            painter = painterResource(R.drawable.bas_manual_angle_slide_1_1),
            contentDescription = "Angle",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = contentPadding * 2, end = contentPadding),
            contentScale = ContentScale.Crop
        )
    }

}

/**
 * The third page, badge "2". It combines the calibration instruction with a panel that shows the
 * calibration image, a legend entry and a slide.
 */
@Composable
private fun BasSensorSettingsManualAngleStep3View() {

    val contentPadding: Dp = 10.dp
    val shape = RoundedCornerShape(15.dp)

    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Угол",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(contentPadding))

    Text(
        text = "2",
        modifier = Modifier
            .clip(RoundedCornerShape(contentPadding / 2))
            .background(
                color = colorResource(R.color.green)
            )
            .padding(vertical = contentPadding / 2, horizontal = contentPadding + 3.dp),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )

    Spacer(modifier = Modifier.height(contentPadding))

    // Four spans alternate between plain text and bold green, which highlights the two quoted
    // names.
    val text = buildAnnotatedString {

        withStyle(
            style = SpanStyle()
        ) {
            append("Сложить механизм и нажать кнопку ")
        }

        withStyle(
            style = SpanStyle(
                fontWeight = FontWeight.Bold,
                color = colorResource(R.color.green)
            )
        ) {
            append("«калибровка» ")
        }

        withStyle(
            style = SpanStyle()
        ) {
            append("на экране ")
        }

        withStyle(
            style = SpanStyle(
                fontWeight = FontWeight.Bold,
                color = colorResource(R.color.green)
            )
        ) {
            append("«Текущие данные»")
        }

    }

    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )

    Spacer(modifier = Modifier.height(15.dp))

    // The panel is clipped before its background so the light fill has rounded corners, and the
    // children line up at its start edge.
    Column(
        modifier = Modifier
            .clip(shape)
            .background(colorResource(R.color.primary_light)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Spacer(modifier = Modifier.height(contentPadding * 2))

        // The 20dp horizontal padding insets the image from both panel edges, while the spacers
        // above and below give 20dp of vertical space.
        Image(
            painter = painterResource(R.drawable.bas_manual_calibrate_value),
            contentDescription = "Calibrate",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = contentPadding * 2),
            contentScale = ContentScale.Crop
        )

        Spacer(modifier = Modifier.height(contentPadding * 2))

        // Legend row: a coloured line image followed by its explanation. The end padding keeps the
        // wrapping text 10dp from the panel edge.
        Row(
            modifier = Modifier
                .padding(end = contentPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.manual_blue_line),
                contentDescription = "Blue Line"
            )
            Spacer(modifier = Modifier.width(contentPadding))
            Text(
                text = "Нулевой угол. Отправная точка для контроля наклона",
                color = colorResource(R.color.text1),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }

        // A 40dp gap that separates the legend from the slide image.
        Spacer(modifier = Modifier.height(contentPadding * 4))

        // Only the right side is padded, so the image starts flush at the panel's left edge.
        Image(
            painter = painterResource(R.drawable.bas_manual_angle_slide_2_1),
            contentDescription = "Angle",
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = contentPadding),
            contentScale = ContentScale.Crop
        )

    }

}

/**
 * The fourth and last page, badge "3". It shows a legend of three coloured lines and the slide
 * they refer to.
 */
@Composable
private fun BasSensorSettingsManualAngleStep4View() {

    val contentPadding: Dp = 10.dp
    val shape = RoundedCornerShape(15.dp)

    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Угол",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(contentPadding))

    Text(
        text = "3",
        modifier = Modifier
            .clip(RoundedCornerShape(contentPadding / 2))
            .background(
                color = colorResource(R.color.green)
            )
            .padding(vertical = contentPadding / 2, horizontal = contentPadding + 3.dp),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )

    // The gap is 20dp here, twice the 10dp used on the earlier pages, because no instruction text
    // sits between the badge and the panel.
    Spacer(modifier = Modifier.height(contentPadding * 2))

    Column(
        modifier = Modifier
            .clip(shape)
            .background(colorResource(R.color.primary_light)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Spacer(modifier = Modifier.height(contentPadding * 2))

        // This is the same blue-line legend row as on the third page, repeated so the last page
        // can be read on its own.
        Row(
            modifier = Modifier
                .padding(end = contentPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.manual_blue_line),
                contentDescription = "Blue Line"
            )
            Spacer(modifier = Modifier.width(contentPadding))
            Text(
                text = "Нулевой угол. Отправная точка для контроля наклона",
                color = colorResource(R.color.text1),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }

        Spacer(modifier = Modifier.height(contentPadding))

        // Red-line legend row. The state name is bold and red, while the rest of the sentence
        // keeps the row's text1 colour.
        Row(
            modifier = Modifier
                .padding(end = contentPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Image(
                painter = painterResource(R.drawable.manual_red_line),
                contentDescription = "RedLine"
            )
            Spacer(modifier = Modifier.width(contentPadding))
            Text(
                text = buildAnnotatedString {

                    withStyle(
                        style = SpanStyle()
                    ) {
                        append("Если угол ниже этого значения, датчик переи\u0306дет в состояние ")
                    }

                    withStyle(
                        style = SpanStyle(
                            fontWeight = FontWeight.Bold,
                            color = Color.Red
                        )
                    ) {
                        append("«нет сработки»")
                    }

                },
                color = colorResource(R.color.text1),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }

        Spacer(modifier = Modifier.height(contentPadding))

        // Green-line legend row. The state name uses the green resource colour, in contrast to the
        // red one above.
        Row(
            modifier = Modifier
                .padding(end = contentPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Image(
                painter = painterResource(R.drawable.manual_green_line),
                contentDescription = "Green Line"
            )
            Spacer(modifier = Modifier.width(contentPadding))
            Text(
                text = buildAnnotatedString {

                    withStyle(
                        style = SpanStyle()
                    ) {
                        append("При превышении этого значения угла датчик переи\u0306дет в состояние ")
                    }

                    withStyle(
                        style = SpanStyle(
                            fontWeight = FontWeight.Bold,
                            color = colorResource(R.color.green)
                        )
                    ) {
                        append("«сработка»")
                    }

                },
                color = colorResource(R.color.text1),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }

        // A 20dp gap between the last legend row and the slide image.
        Spacer(modifier = Modifier.height(contentPadding * 2))

        // Only the right side is padded and Crop fills the width, in the same way as on the
        // earlier pages.
        Image(
            painter = painterResource(R.drawable.bas_manual_angle_slide_3_1),
            contentDescription = "Angle",
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = contentPadding),
            contentScale = ContentScale.Crop
        )

    }

}

/**
 * Uses the default reverse of false, so the preview opens on the first page with the "Отмена" and
 * "Далее" labels.
 */
@Preview(
    showBackground = true
)
@Composable
fun BasSensorSettingsManualAngleViewPreview() {

    ArnaviSensorConfiguratorTheme {

        BasSensorSettingsManualAngleView(
            {},
            {}
        )

    }

}

/**
 * Renders on a Pixel 3 portrait screen with reverse set to true. It opens on page 4 of 4, where
 * the labels read "Назад" and "Включить".
 */
@Preview(
    showBackground = true,
    device = "spec:parent=pixel_3,orientation=portrait"
)
@Composable
fun BasSensorSettingsManualAngleViewSmallPreview() {

    ArnaviSensorConfiguratorTheme {

        BasSensorSettingsManualAngleView(
            {},
            {},
            true
        )

    }

}

/*
 * Shows a five-step guide as a modal overlay and pages through it with back and next buttons. Only
 * two outcomes reach the caller: cancel, from the back button on the first step, and confirm, from
 * the next button on the last step. The public view owns all the state: the current step, the
 * scroll state of the step body, and a flag that lets the automatic scroll hint run once. A `when`
 * over the step number picks one of five private step composables, which place their text and
 * images straight into the card's scrolling column. Two previews render the view with default
 * arguments, at the default size and at 320 by 640 dp.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucketTilt

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.Image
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.launch

/**
 * Shows the overlay and drives the step flow. onCancelEvent fires only when back is pressed on
 * step 1, and onConfirmEvent only when next is pressed on the last step; reverse opens the flow on
 * the last step. Neither callback changes the step, so the caller decides whether the overlay goes
 * away.
 */
@Composable
fun BasSensorSettingsManualBucketTiltView(
    onCancelEvent: () -> Unit = {},
    onConfirmEvent: () -> Unit = {},
    reverse: Boolean = false
) {
    // The step limit is kept in state, but nothing here changes it, so it stays 5; the `when`
    // below has branches only for 1 to 5, so a larger limit would show an empty body on the extra
    // steps.
    val maxSteps = remember { mutableIntStateOf(5) }
    // reverse is read only when this state is first remembered, because remember has no key, so
    // changing reverse on a later recomposition does not move the flow. Example: reverse = true
    // starts at "5 / 5" with the next button labelled "Включить", so a single press confirms.
    val step = remember { mutableIntStateOf(if (reverse) maxSteps.intValue else 1) }

    // One scroll state serves every step, so the scroll offset carries over when the step changes
    // and is only clamped to the new content's maximum.
    val scrollState = rememberScrollState()
    // Set to true once the automatic scroll to the bottom has run, so the hint is not repeated on
    // later steps.
    val isHaveScrollShowed = remember { mutableStateOf(false) }
    // This scope is tied to the composable's lifetime rather than to the effect key, so a scroll
    // launched in it is not cancelled when the step changes again.
    val coroutineScope = rememberCoroutineScope()

    // Full-screen dimmed layer: the primary colour at 70 percent alpha covers the screen behind,
    // and the card is centred on both axes.
    Column(
        modifier = Modifier
            .background(
                colorResource(R.color.primary).copy(
                    alpha = 0.7f
                )
            )
            .fillMaxSize()
            .pointerInput(Unit) {
                // Keeps presses on the overlay from reaching the content behind it
                detectTapGestures(
                    onPress = {

                    }
                )
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Card: clip comes before background so the fill has rounded corners, and padding comes
        // after background so it lies inside the fill. widthIn then fillMaxWidth makes the card as
        // wide as the smaller of 350 dp and the space available, while the height stays fixed at
        // 750 dp on every screen.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .widthIn(max = 350.dp)
                .height(750.dp)
                .fillMaxWidth()
                .background(
                    colorResource(R.color.primary)
                )
                .padding(horizontal = 20.dp, vertical = 25.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header: the title is centred across the full width and the counter is pinned to the
            // end, so the title stays centred however wide the counter text gets.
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
                // Counter such as "2 / 5", lifted 10 dp above the title's centre line; it
                // recomposes each time step changes.
                Text(
                    text = "${step.intValue} / ${maxSteps.intValue}",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .offset(y = (-10).dp),
                    color = colorResource(R.color.gray),
                    fontSize = 12.sp
                )
            }

            Spacer(
                modifier = Modifier
                    .height(10.dp)
            )

            // Scrolling body of the card, capped at 300 dp wide. fillMaxSize lets it take the card
            // height left under the header and the 10 dp spacer, and verticalScroll lets taller
            // step content scroll inside it.
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Picks the step content by number. The buttons keep step between 1 and maxSteps,
                // and a value outside 1 to 5 would match no branch and show nothing.
                when(step.intValue) {
                    1 -> {
                        BasSensorSettingsManualBucketTiltStep1View()
                    }
                    2 -> {
                        BasSensorSettingsManualBucketTiltStep2View()
                    }
                    3 -> {
                        BasSensorSettingsManualBucketTiltStep3View()
                    }
                    4 -> {
                        BasSensorSettingsManualBucketTiltStep4View()
                    }
                    5 -> {
                        BasSensorSettingsManualBucketTiltStep5View()
                    }
                }

                // Keeps at least 20 dp between the step content and the buttons.
                Spacer(
                    modifier = Modifier
                        .height(20.dp)
                )
                Spacer(
                    modifier = Modifier
                        .weight(1f)
                )
                // Button row with weighted spacers on both sides, so any width left after the two
                // buttons and the 10 dp gap is split equally and the pair stays centred.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Spacer(
                        modifier = Modifier
                            .weight(1f)
                    )
                    // Back button: on step 1 it calls onCancelEvent and returns without changing
                    // step, so step never drops below 1; on any other step it only decrements.
                    // Example: one press on step 3 shows step 2.
                    Button(
                        onClick = {
                            if(step.intValue == 1) {//Exit
                                onCancelEvent()
                                return@Button
                            }
                            step.intValue--
                        },
                        modifier = Modifier
                            .widthIn(max = 150.dp)
                            .fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
                    ) {
                        // The label uses the same test as the click handler, so it reads "Отмена"
                        // exactly when a press will cancel and "Назад" otherwise.
                        Text(
                            text = if (step.intValue != 1) "Назад" else "Отмена",
                            color = Color.Red,
                            fontSize = 15.sp
                        )
                    }
                    Spacer(
                        modifier = Modifier
                            .width(10.dp)
                    )
                    // Next button: on the last step it calls onConfirmEvent and returns, so step
                    // never goes past maxSteps; otherwise it increments. With maxSteps at 5, four
                    // presses from step 1 reach "5 / 5", and the fifth press confirms.
                    Button(
                        onClick = {
                            if(step.intValue == maxSteps.intValue) {
                                onConfirmEvent()
                                return@Button
                            }
                            step.intValue++
                        },
                        modifier = Modifier
                            .widthIn(max = 150.dp)
                            .fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.green)
                        ),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
                    ) {
                        // The label is "Включить" only on the last step, matching the branch that
                        // confirms instead of advancing.
                        Text(
                            text = if (step.intValue != maxSteps.intValue) "Далее" else "Включить",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                    Spacer(
                        modifier = Modifier
                            .weight(1f)
                    )
                }
            }
        }
    }

    // Runs after the first composition and again each time step changes, because step is the key.
    LaunchedEffect(step.intValue) {
        // Scrolls only if the hint has not run yet and the body can scroll more than 100 pixels
        // (ScrollState values are in pixels), so short steps are left alone. Example: a maxValue
        // of 80 skips the scroll and leaves the flag false, so a later, longer step can still
        // trigger it.
        if(!isHaveScrollShowed.value && scrollState.maxValue > 100) {
            // The flag is set only after animateScrollTo returns, so if the animation is cancelled
            // before it finishes the flag stays false.
            coroutineScope.launch {
                scrollState.animateScrollTo(scrollState.maxValue)
                isHaveScrollShowed.value = true
            }
        }
    }
}

/**
 * First page: an icon, the heading and a centred description paragraph; unlike the later pages it
 * has no number badge. The step composables are not ColumnScope extensions, so their children are
 * laid out by the scrolling column that calls them.
 */
@Composable
private fun BasSensorSettingsManualBucketTiltStep1View() {
    Image(
        painter = painterResource(R.drawable.bas_manual_icon_bucket_1),
        contentDescription = "Bucket",
        modifier = Modifier
            .size(40.dp)
    )
    Spacer(
        modifier = Modifier
            .height(10.dp)
    )
    Text(
        "Отвал",
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(
        modifier = Modifier
            .height(5.dp)
    )
    // Light 15 sp text with a 19 sp line height; fillMaxWidth with centre alignment keeps each
    // wrapped line centred in the column.
    Text(
        "Данныи\u0306 режим предназначен для контроля работы снегоуборочных машин, греи\u0306деров, бульдозеров и подобнои\u0306 спецтехники.",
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
 * Second page, badge "1". Each page's badge number is the step value minus one, so step 2 shows
 * "1" and step 5 shows "4".
 */
@Composable
private fun BasSensorSettingsManualBucketTiltStep2View() {
    Text(
        "Отвал",
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign .Center
    )
    Spacer(
        modifier = Modifier
            .height(10.dp)
    )
    // Badge chip: clip, then background, then padding, so the green fill is rounded and reaches
    // out over the padding around the number.
    Text(
        "1",
        modifier = Modifier
            .clip(
                RoundedCornerShape(5.dp)
            )
            .background(
                colorResource(R.color.green)
            )
            .padding(horizontal = 13.dp, vertical = 5.dp),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign .Center
    )
    Spacer(
        modifier = Modifier
            .height(10.dp)
    )
    Text(
        "Установить датчик на самую подвижную часть механизма",
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign .Center,
        lineHeight = 21.sp
    )
    Spacer(
        modifier = Modifier
            .height(15.dp)
    )
    // Rounded panel in the light primary colour that frames the illustration; clip comes before
    // background so the panel corners are rounded.
    Row(
        modifier = Modifier
            .clip(
                RoundedCornerShape(15.dp)
            )
            .background(
                colorResource(R.color.primary_light)
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The illustration is inset 20 dp from the start and the bottom only, so it fills the rest
        // of the panel width and reaches the panel's top and end edges; Crop scales it to fill its
        // bounds.
        Image(
            painter = painterResource(R.drawable.bas_manual_bucket_tilt_slide_1_1),
            contentDescription = "Angle",
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 0.dp, top = 0.dp, bottom = 20.dp),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Third page, badge "2": an instruction with highlighted labels, a sample image, then a warning
 * panel with a legend row and an illustration.
 */
@Composable
private fun BasSensorSettingsManualBucketTiltStep3View() {
    Text(
        "Отвал",
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign .Center
    )
    Spacer(
        modifier = Modifier
            .height(10.dp)
    )
    Text(
        "2",
        modifier = Modifier
            .clip(
                RoundedCornerShape(5.dp)
            )
            .background(
                colorResource(R.color.green)
            )
            .padding(horizontal = 13.dp, vertical = 5.dp),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign .Center
    )
    Spacer(
        modifier = Modifier
            .height(10.dp)
    )
    // Builds one string from four spans, so the plain parts take the Text's colour and light
    // weight while the two quoted labels are drawn green and bold inline; an empty SpanStyle()
    // leaves its span on the Text defaults.
    Text(
        buildAnnotatedString {
            withStyle(
                SpanStyle()
            ) {
                append("Перевести механизм отвала в рабочее состояние и нажать кнопку ")
            }
            withStyle(
                SpanStyle(
                    color = colorResource(R.color.green),
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("«калибровка» ")
            }
            withStyle(
                SpanStyle()
            ) {
                append("на экране ")
            }
            withStyle(
                SpanStyle(
                    color = colorResource(R.color.green),
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("«Текущие данные»")
            }
        }
        ,
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign .Center,
        lineHeight = 21.sp
    )
    Spacer(
        modifier = Modifier
            .height(10.dp)
    )
    // widthIn caps the image at 280 dp before the 20 dp horizontal padding, so the picture itself
    // gets at most 240 dp.
    Image(
        painter = painterResource(R.drawable.bas_manual_calibrate_value),
        contentDescription = "Calibrate",
        modifier = Modifier
            .widthIn(max = 280.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        contentScale = ContentScale.Crop
    )
    Spacer(
        modifier = Modifier
            .height(15.dp)
    )
    // Warning panel: children align to the start by default, and only the icon overrides this with
    // its own CenterHorizontally alignment.
    Column(
        modifier = Modifier
            .clip(
                RoundedCornerShape(15.dp)
            )
            .background(
                colorResource(R.color.primary_light)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(
            modifier = Modifier
                .height(10.dp)
        )
        Image(
            painter = painterResource(R.drawable.manual_warning_icon),
            contentDescription = "Warning",
            modifier = Modifier
                .size(25.dp)
                .align(Alignment.CenterHorizontally)
        )
        Spacer(
            modifier = Modifier
                .height(5.dp)
        )
        Text(
            buildAnnotatedString {
                withStyle(
                    SpanStyle()
                ) {
                    append("Убедитесь, что в рабочем положении механизма датчик показывает ")
                }
                withStyle(
                    SpanStyle(
                        color = colorResource(R.color.green),
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    append("0 градусов ")
                }
                withStyle(
                    SpanStyle()
                ) {
                    append("и находится в состоянии сработки")
                }
            }
            ,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            color = colorResource(R.color.text1),
            fontSize = 14.sp,
            textAlign = TextAlign .Center,
            lineHeight = 18.sp
        )
        Spacer(
            modifier = Modifier
                .height(10.dp)
        )
        // Legend row: a line image, a 10 dp gap and a caption, centred vertically so the line sits
        // at the middle of a caption that wraps; the 10 dp end padding keeps the text off the
        // panel edge.
        Row(
            modifier = Modifier
                .padding(end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(R.drawable.manual_blue_line),
                contentDescription = "Blue Line"
            )
            Spacer(
                modifier = Modifier
                    .width(10.dp)
            )
            Text(
                "Нулевой угол. Отправная точка для контроля наклона",
                color = colorResource(R.color.text1),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }
        Spacer(
            modifier = Modifier
                .height(10.dp)
        )
        // Inset 10 dp on both sides and 20 dp at the bottom with no top inset, so the illustration
        // sits straight below the legend spacer.
        Image(
            painter = painterResource(R.drawable.bas_manual_bucket_tilt_slide_2_1),
            contentDescription = "Angle",
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp, top = 0.dp, bottom = 20.dp),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Fourth page, badge "3": a legend of three coloured lines, each beside its caption, followed by
 * an illustration.
 */
@Composable
private fun BasSensorSettingsManualBucketTiltStep4View() {
    Text(
        "Отвал",
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign .Center
    )
    Spacer(
        modifier = Modifier
            .height(10.dp)
    )
    Text(
        "3",
        modifier = Modifier
            .clip(
                RoundedCornerShape(5.dp)
            )
            .background(
                colorResource(R.color.green)
            )
            .padding(horizontal = 13.dp, vertical = 5.dp),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign .Center
    )
    Spacer(
        modifier = Modifier
            .height(20.dp)
    )
    Column(
        modifier = Modifier
            .clip(
                RoundedCornerShape(15.dp)
            )
            .background(
                colorResource(R.color.primary_light)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(
            modifier = Modifier
                .height(10.dp)
        )
        // This blue-line row matches the one on the previous page.
        Row(
            modifier = Modifier
                .padding(end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(R.drawable.manual_blue_line),
                contentDescription = "Blue Line"
            )
            Spacer(
                modifier = Modifier
                    .width(10.dp)
            )
            Text(
                "Нулевой угол. Отправная точка для контроля наклона",
                color = colorResource(R.color.text1),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }
        Spacer(
            modifier = Modifier
                .height(10.dp)
        )
        // The red and yellow rows share the same leading text span and differ only in their last
        // plain span.
        Row(
            modifier = Modifier
                .padding(end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(R.drawable.manual_red_line),
                contentDescription = "RedLine"
            )
            Spacer(
                modifier = Modifier
                    .width(10.dp)
            )
            Text(
                buildAnnotatedString {
                    withStyle(
                        SpanStyle()
                    ) {
                        append("Пороговое значение угла, при достижении которого датчик переи\u0306дет в состояние ")
                    }
                    withStyle(
                        SpanStyle(
                            color = colorResource(R.color.green),
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append("«нет сработки» ")
                    }
                    withStyle(
                        SpanStyle()
                    ) {
                        append("мгновенно")
                    }
                }
                ,
                color = colorResource(R.color.text1),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }
        Spacer(
            modifier = Modifier
                .height(10.dp)
        )
        Row(
            modifier = Modifier
                .padding(end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(R.drawable.manual_yellow_line),
                contentDescription = "Yellow Line"
            )
            Spacer(
                modifier = Modifier
                    .width(10.dp)
            )
            // This is the only weighted child in the row, so weight(3f) gives the text all the
            // width left after the line image and the spacer; the other legend captions are
            // measured against the row's remaining width instead.
            Text(
                buildAnnotatedString {
                    withStyle(
                        SpanStyle()
                    ) {
                        append("Пороговое значение угла, при достижении которого датчик переи\u0306дет в состояние ")
                    }
                    withStyle(
                        SpanStyle(
                            color = colorResource(R.color.green),
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append("«нет сработки» ")
                    }
                    withStyle(
                        SpanStyle()
                    ) {
                        append("после задержки отключения сработки.")
                    }
                }
                ,
                modifier = Modifier
                    .weight(3f),
                color = colorResource(R.color.text1),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }
        Spacer(
            modifier = Modifier
                .height(15.dp)
        )
        // Uses the same illustration resource as the last page, inset 10 dp from the start and 20
        // dp from the bottom.
        Image(
            painter = painterResource(R.drawable.bas_manual_bucket_tilt_slide_3_1),
            contentDescription = "Bucket",
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 0.dp, top = 0.dp, bottom = 20.dp),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Fifth and last page, badge "4": three check instructions with sample value images between them
 * and an illustration at the end; on this page the next button confirms.
 */
@Composable
private fun BasSensorSettingsManualBucketTiltStep5View() {
    Text(
        "Отвал",
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign .Center
    )
    Spacer(
        modifier = Modifier
            .height(10.dp)
    )
    Text(
        "4",
        modifier = Modifier
            .clip(
                RoundedCornerShape(5.dp)
            )
            .background(
                colorResource(R.color.green)
            )
            .padding(horizontal = 13.dp, vertical = 5.dp),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign .Center
    )
    Spacer(
        modifier = Modifier
            .height(20.dp)
    )
    Column(
        modifier = Modifier
            .clip(
                RoundedCornerShape(15.dp)
            )
            .background(
                colorResource(R.color.primary_light)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(
            modifier = Modifier
                .height(10.dp)
        )
        // Each check is a centred paragraph of alternating plain and green bold spans, padded 10
        // dp on both sides inside the panel.
        Text(
            buildAnnotatedString {
                withStyle(
                    SpanStyle()
                ) {
                    append("Убедиться, что при поднятии механизма до значения ")
                }
                withStyle(
                    SpanStyle(
                        color = colorResource(R.color.green),
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    append("«Нижний угол» ")
                }
                withStyle(
                    SpanStyle()
                ) {
                    append("датчик перешел в состояние ")
                }
                withStyle(
                    SpanStyle(
                        color = colorResource(R.color.green),
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    append("«нет сработки»")
                }
            }
            ,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            color = colorResource(R.color.text1),
            fontSize = 14.sp,
            textAlign = TextAlign .Center,
            lineHeight = 18.sp
        )
        Spacer(
            modifier = Modifier
                .height(5.dp)
        )
        // Centred sample image. widthIn caps it at 150 dp before fillMaxSize, so it is never wider
        // than 150 dp, and Crop scales it to fill that box.
        Image(
            painter = painterResource(R.drawable.manual_no_triggering_value),
            contentDescription = "No Triggering",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .widthIn(max = 150.dp)
                .fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Spacer(
            modifier = Modifier
                .height(10.dp)
        )
        // This check has no image of its own; the next paragraph follows it after a 5 dp gap.
        Text(
            buildAnnotatedString {
                withStyle(
                    SpanStyle()
                ) {
                    append("Убедиться, что при резком поднятии механизма до значения ")
                }
                withStyle(
                    SpanStyle(
                        color = colorResource(R.color.green),
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    append("«Верхний угол» ")
                }
                withStyle(
                    SpanStyle()
                ) {
                    append("датчик мгновенно перешел в состояние ")
                }
                withStyle(
                    SpanStyle(
                        color = colorResource(R.color.green),
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    append("«нет сработки»")
                }
            }
            ,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            color = colorResource(R.color.text1),
            fontSize = 14.sp,
            textAlign = TextAlign .Center,
            lineHeight = 18.sp
        )
        Spacer(
            modifier = Modifier
                .height(5.dp)
        )
        Text(
            buildAnnotatedString {
                withStyle(
                    SpanStyle()
                ) {
                    append("Убедиться, что при переводе механизма в рабочее положение, датчик перешел в состояние ")
                }
                withStyle(
                    SpanStyle(
                        color = colorResource(R.color.green),
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    append("«сработка».")
                }
            }
            ,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            color = colorResource(R.color.text1),
            fontSize = 14.sp,
            textAlign = TextAlign .Center,
            lineHeight = 18.sp
        )
        Spacer(
            modifier = Modifier
                .height(5.dp)
        )
        // Sample image after the last check, sized and centred like the one above.
        Image(
            painter = painterResource(R.drawable.manual_triggering_value),
            contentDescription = "Triggering",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .widthIn(max = 150.dp)
                .fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Spacer(
            modifier = Modifier
                .height(15.dp)
        )
        // Aligned to the end and inset 50 dp from the start inside a 250 dp cap, so the picture
        // gets up to 200 dp and sits against the panel's end edge.
        Image(
            painter = painterResource(R.drawable.bas_manual_bucket_tilt_slide_3_1),
            contentDescription = "Bucket",
            modifier = Modifier
                .align(Alignment.End)
                .widthIn(max = 250.dp)
                .fillMaxWidth()
                .padding(start = 50.dp, end = 0.dp, top = 0.dp, bottom = 10.dp),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Preview at the default size with default arguments, so it shows step 1 with no-op callbacks.
 */
@Preview
@Composable
fun BasSensorSettingsManualBucketViewPreview() {
    ArnaviSensorConfiguratorTheme  {
        BasSensorSettingsManualBucketTiltView()
    }
}

/**
 * Preview at 320 by 640 dp, a height below the card's fixed 750 dp, to check the card on a small
 * screen.
 */
@Preview(widthDp = 320, heightDp = 640)
@Composable
fun BasSensorSettingsManualBucketViewSmallPreview() {
    ArnaviSensorConfiguratorTheme  {
        BasSensorSettingsManualBucketTiltView()
    }
}

/*
 * A four-step guide shown as a full-screen overlay, with the dialog holding which step is shown in
 * remembered Compose state. The Back and Next buttons move that step within 1..maxSteps. At the
 * two ends they instead call the caller's cancel or confirm callbacks. The page content is picked
 * by a `when` over the step and drawn by private step composables. Those composables emit straight
 * into the dialog's scrolling column. A LaunchedEffect keyed on the step can start a one-time
 * scroll routine when the page turns out to be scrollable.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucket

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
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.launch

/**
 * Shows the guide and reports only two outcomes to the caller: onCancelEvent when Back is pressed
 * on the first step, and onConfirmEvent when Next is pressed on the last step. With reverse = true
 * the guide opens on the last step instead of the first, so backing out walks the pages in
 * reverse.
 */
@Composable
fun BasSensorSettingsManualBucketView(
    onCancelEvent: () -> Unit = {},
    onConfirmEvent: () -> Unit = {},
    reverse: Boolean = false
) {
    // Total page count, which also serves as the upper bound for step. It is remembered state but
    // nothing here changes it, so it stays 4; the `when` below has one branch per value from 1 to
    // 4.
    val maxSteps = remember { mutableIntStateOf(4) }
    // Current page, starting at 1, or at maxSteps (4) when reverse is set. The button handlers
    // only decrement above 1 and only increment below maxSteps, so the value stays within 1..4.
    // Example: reverse = true starts at 4; three Back presses reach 1, and a fourth Back calls
    // onCancelEvent instead of going to 0.
    val step = remember { mutableIntStateOf(if (reverse) maxSteps.intValue else 1) }
    val scrollState = rememberScrollState()
    // Set to true by the scroll routine started below, which is handed this state. While it is
    // false, the effect may start that routine again on later step changes.
    val isHaveScrollShowed = remember { mutableStateOf(false) }
    // Coroutines launched in this scope live as long as this composable stays in composition, not
    // as long as one LaunchedEffect run.
    val coroutineScope = rememberCoroutineScope()

    // Full-screen dimmed backdrop that centres the dialog card both ways.
    Column(
        Modifier
            .background(
                colorResource(R.color.primary).copy(alpha = 0.7f)
            )
            .fillMaxSize()
            .pointerInput(Unit) {
                // Consume presses so they don't reach the content underneath
                detectTapGestures(onPress = {})
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Modifier order matters here. clip comes before background so the card colour gets
        // rounded corners, and padding comes after background so the colour fills the padded area.
        // The card is at most 350 dp wide and has a fixed height of 800 dp.
        Column(
            Modifier
                .clip(shape = RoundedCornerShape(16.dp))
                .widthIn(max = 350.dp)
                .height(800.dp)
                .fillMaxWidth()
                .background(colorResource(R.color.primary))
                .padding(horizontal = 20.dp, vertical = 25.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header row: the title is centred in the box and the step counter sits at its right
            // edge.
            Box(
                Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier
                        .align(Alignment.Center),
                    text = "Режим работы",
                    color = colorResource(R.color.gray),
                    fontSize = 15.sp
                )
                // Shows progress as "step / maxSteps", e.g. "3 / 4", and updates on every button
                // press because both values are state reads. The negative offset lifts it 10 dp
                // above the title's centre line.
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .offset(y = -(10.dp)),
                    text = "${step.intValue} / ${maxSteps.intValue}",
                    color = colorResource(R.color.gray),
                    fontSize = 12.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            // Only this inner column scrolls, so the header stays fixed while long pages such as
            // step 3 scroll. Its scrollState.maxValue is what the effect below checks.
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Values outside 1..4 would render no page, but the button guards keep step inside
                // that range.
                when (step.intValue) {
                    // The step views have no container of their own, so their children become
                    // direct children of this column and are centred by its CenterHorizontally
                    // alignment.
                    1 -> BasSensorSettingsManualBucketStep1View()
                    2 -> BasSensorSettingsManualBucketStep2View()
                    3 -> BasSensorSettingsManualBucketStep3View()
                    4 -> BasSensorSettingsManualBucketStep4View()
                }
                // Keeps at least 20 dp between the page content and the buttons.
                Spacer(modifier = Modifier.height(20.dp))
                Spacer(modifier = Modifier.weight(1f))
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // With weighted spacers on both sides, the two buttons are centred as a pair,
                    // 10 dp apart and each capped at 150 dp.
                    Spacer(modifier = Modifier.weight(1f))
                    // Back button: on the first step it exits through onCancelEvent, otherwise it
                    // moves one page back. Its label is chosen by the same step == 1 test, so the
                    // label always matches the action.
                    Button(
                        onClick = {
                            if (step.intValue == 1) {
                                onCancelEvent()
                            } else {
                                step.intValue -= 1
                            }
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
                        Text(
                            text = if (step.intValue == 1) "Отмена" else "Назад",
                            color = Color.Red,
                            fontSize = 15.sp
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    // Next button: on the last step (step == maxSteps) it calls onConfirmEvent and
                    // the step stays unchanged. Otherwise it advances one page, and the label
                    // switches on the same comparison.
                    Button(
                        onClick = {
                            if (step.intValue == maxSteps.intValue) {
                                onConfirmEvent()
                            } else {
                                step.intValue += 1
                            }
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
                        Text(
                            text = if (step.intValue == maxSteps.intValue) "Включить" else "Далее",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
    // Runs after composition and again each time step changes. By then scrollState.maxValue
    // reflects the new page's layout, so it is 0 when the page fits.
    LaunchedEffect(step.intValue) {
        // Starts the routine only when it has not yet set the flag and the page can scroll more
        // than 100 pixels. Short pages and repeat runs after the flag is set are skipped.
        if (!isHaveScrollShowed.value && scrollState.maxValue > 100) {
            // Launching in the remembered scope rather than the effect's own scope means a later
            // step change does not cancel a routine that is already running.
            coroutineScope.launch {
                // The named function takes the flag and scroll state and returns a function. That
                // function is called here with the launched coroutine's CoroutineScope as `this`.
                BasSensorSettingsManualBucketViewScrollLambda(isHaveScrollShowed, scrollState)(this)
            }
        }
    }
}

/**
 * First page: icon, mode title and a one-paragraph description, with no numbered badge.
 */
@Composable
private fun BasSensorSettingsManualBucketStep1View() {
    Image(
        painter = painterResource(R.drawable.bas_manual_icon_bucket),
        contentDescription = "Bucket",
        modifier = Modifier.size(40.dp)
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        modifier = Modifier
            .fillMaxWidth(),
        text = "Ковш",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(5.dp))
    Text(
        modifier = Modifier
            .fillMaxWidth(),
        text = "Режим применяется на экскаваторах для контроля работы и подсчета времени работы ковша.",
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp
    )
}

/**
 * Second page, with badge "1". The badge numbers count instruction pages only, so they run one
 * below the header counter, which also counts the intro page.
 */
@Composable
private fun BasSensorSettingsManualBucketStep2View() {
    Text(
        modifier = Modifier
            .fillMaxWidth(),
        text = "Ковш",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    // The modifier order gives the badge a rounded green pill: clip first, then background, then
    // inner padding around the digit.
    Text(
        modifier = Modifier
            .clip(shape = RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(horizontal = 13.dp, vertical = 5.dp),
        text = "1",
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        modifier = Modifier
            .fillMaxWidth(),
        text = "Установить датчик на самую подвижную часть механизма",
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )
    Spacer(modifier = Modifier.height(15.dp))
    // Rounded panel behind the picture; the light background shows through the picture's top and
    // end padding.
    Row(
        modifier = Modifier
            .clip(shape = RoundedCornerShape(15.dp))
            .background(color = colorResource(R.color.primary_light)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // ContentScale.Crop scales the picture to fill the full panel width and crops whatever
        // overflows rather than letterboxing.
        Image(
            painter = painterResource(R.drawable.bas_manual_bucket_slide_1_1),
            contentDescription = "Angle",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp, end = 10.dp),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Third page, with badge "2". It is the longest page, with instruction text, a sample-value image
 * and a boxed note, so it is the most likely to need scrolling.
 */
@Composable
private fun BasSensorSettingsManualBucketStep3View() {
    Text(
        modifier = Modifier
            .fillMaxWidth(),
        text = "Ковш",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        modifier = Modifier
            .clip(shape = RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(horizontal = 13.dp, vertical = 5.dp),
        text = "2",
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Mixed-style text: spans with an empty SpanStyle keep the Text's own colour and light weight.
    // The highlighted spans override both with green and bold.
    Text(
        modifier = Modifier
            .fillMaxWidth(),
        text = buildAnnotatedString {
            withStyle(SpanStyle()) {
                append("Сложить механизм и нажать кнопку ")
            }
            withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                append("«калибровка» ")
            }
            withStyle(SpanStyle()) {
                append("на экране ")
            }
            withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                append("«Текущие данные»")
            }
        },
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )
    Spacer(modifier = Modifier.height(10.dp))
    Image(
        painter = painterResource(R.drawable.bas_manual_calibrate_value),
        contentDescription = "Calibrate",
        modifier = Modifier
            .widthIn(max = 280.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        contentScale = ContentScale.Crop
    )
    Spacer(modifier = Modifier.height(15.dp))
    // Note panel. Its children align to the start by default; the icon opts into centring through
    // its own align modifier.
    Column(
        modifier = Modifier
            .clip(shape = RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(10.dp))
        Image(
            painter = painterResource(R.drawable.manual_warning_icon),
            contentDescription = "Warning",
            modifier = Modifier
                .size(20.dp)
                .align(Alignment.CenterHorizontally)
        )
        Spacer(modifier = Modifier.height(5.dp))
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            text = buildAnnotatedString {
                withStyle(SpanStyle()) {
                    append("Убедитесь, что при сложенном ковше датчик показывает ")
                }
                withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                    append("0 градусов, ")
                }
                withStyle(SpanStyle()) {
                    append("независимо от положения поверхности установки")
                }
            },
            color = colorResource(R.color.text1),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Legend row pairing a coloured line image with its caption. The end padding keeps the
        // caption off the panel's rounded edge.
        Row(
            modifier = Modifier.padding(end = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.manual_blue_line),
                contentDescription = "Blue Line"
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = "Нулевой угол. Отправная точка для контроля наклона",
                color = colorResource(R.color.text1),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        Image(
            painter = painterResource(R.drawable.bas_manual_bucket_slide_2_1),
            contentDescription = "Angle",
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 10.dp),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Fourth and last page, with badge "3"; its Next button reads as the confirm action.
 */
@Composable
private fun BasSensorSettingsManualBucketStep4View() {
    Text(
        modifier = Modifier
            .fillMaxWidth(),
        text = "Ковш",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        modifier = Modifier
            .clip(shape = RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(horizontal = 13.dp, vertical = 5.dp),
        text = "3",
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(20.dp))
    Text(
        modifier = Modifier
            .fillMaxWidth(),
        text = buildAnnotatedString {
            withStyle(SpanStyle()) {
                append("Убедиться, что при движениях механизма в пределах заданного значения ")
            }
            withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                append("«Дельта» ")
            }
            withStyle(SpanStyle()) {
                append("датчик переходит в состояние ")
            }
            withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                append("«сработка»")
            }
        },
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )
    Spacer(modifier = Modifier.height(10.dp))
    Column(
        modifier = Modifier
            .clip(shape = RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(10.dp))
        // The Row centres the image horizontally because the image itself is capped at 150 dp and
        // cannot fill the panel.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Image(
                painter = painterResource(R.drawable.manual_triggering_value),
                contentDescription = "Triggering",
                modifier = Modifier
                    .widthIn(max = 150.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.padding(end = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.manual_yellow_line),
                contentDescription = "Yellow Line"
            )
            Spacer(Modifier.width(10.dp))
            // This is the only weighted child in the row, so it takes whatever width the line
            // image and spacer leave. The long caption then wraps there instead of pushing past
            // the row; the value 3f has no effect with no other weights.
            Text(
                modifier = Modifier.weight(3f),
                text = buildAnnotatedString {
                    withStyle(SpanStyle()) {
                        append("Пороговое значение угла относительно последнего положения бездеи\u0306ствия, при превышении которого датчик вновь переи\u0306дет в состояние ")
                    }
                    withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                        append("«сработка».")
                    }
                },
                color = colorResource(R.color.text1),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Image(
            painter = painterResource(R.drawable.bas_manual_bucket_slide_3_1),
            contentDescription = "Bucket",
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 10.dp),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Preview with default arguments: it opens on step 1 and both callbacks do nothing.
 */
@Preview(showBackground = true)
@Composable
fun BasSensorSettingsManualBucketViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualBucketView()
    }
}

/**
 * Same default dialog rendered on a smaller device profile, to check how the 800 dp card and the
 * scrolling content behave on a shorter screen.
 */
@Preview(showBackground = true, device = Devices.NEXUS_5)
@Composable
fun BasSensorSettingsManualBucketViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualBucketView()
    }
}

/*
 * Shows a full-screen dimmed overlay with a four-page guide to vibration mode, with a back/cancel
 * button and a next/enable button. The host composable holds the current page in `step`, kept
 * between 1 and `maxSteps` (4). A `when` picks one of four private page composables for that
 * value. The left button steps back, or calls `onCancelEvent` on page 1; the right button steps
 * forward, or calls `onConfirmEvent` on the last page. A `LaunchedEffect` keyed on `step` may
 * start a scroll hint once per composition when a page overflows the scroll area.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualVibration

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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.launch

/**
 * Hosts the paging state and the two navigation buttons; the callbacks default to no-ops, and
 * `reverse` picks the page the guide opens on. The caller reacts to the callbacks; this composable
 * never hides itself, and `step` is not changed when a callback fires.
 */
@Composable
fun BasSensorSettingsManualVibrationView(
    onCancelEvent: () -> Unit = {},
    onConfirmEvent: () -> Unit = {},
    reverse: Boolean = false
) {
    // The count must match the branches of the `when` below. A value above 4 would show pages with
    // no content, and the counter would read, e.g., "5 / 5".
    val maxSteps = remember { mutableIntStateOf(4) }
    // With `reverse = true` the guide opens on page 4, so the green button reads "Включить" and
    // its first tap calls `onConfirmEvent`. Otherwise it opens on page 1.
    val step = remember { mutableIntStateOf(if (reverse) maxSteps.intValue else 1) }

    // Shared by the scrolling details column and the effect at the end. Its `maxValue` is how many
    // pixels the content overflows the visible area.
    val scrollState = rememberScrollState()
    // The effect only launches the hint while this is false. It is passed to `showScrollHint`
    // together with the scroll state. Being remembered, it keeps its value across recompositions
    // but starts over when this view re-enters composition.
    val isHaveScrollShowed = remember { mutableStateOf(false) }
    // The scope is tied to this composition, so a hint started from it is cancelled only when the
    // view leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // The dimmed backdrop covers the whole screen at 70% alpha and centres the card in both
    // directions.
    Column(
        modifier = Modifier
            .background(colorResource(R.color.primary).copy(alpha = 0.7f))
            .fillMaxSize()
            .pointerInput(Unit) {
                // Swallow presses on the dimmed overlay
                detectTapGestures(
                    onPress = {}
                )
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment= Alignment.CenterHorizontally
    ) {
        // Modifier order matters here. `clip` comes before `background`, so the fill gets rounded
        // corners, and `padding` comes after it, so the padding is painted in the card colour. The
        // card is at most 350dp wide and a fixed 750dp tall.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .widthIn(max = 350.dp)
                .height(750.dp)
                .fillMaxWidth()
                .background(colorResource(R.color.primary))
                .padding(horizontal= 20.dp, vertical = 25.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment= Alignment.CenterHorizontally
        ) {

            // The title sits centred in the header while the page counter is pinned to the right
            // edge. This way the counter does not push the title off centre.
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    modifier = Modifier.align(alignment = Alignment.Center),
                    text = "Режим работы",
                    color = colorResource(R.color.gray),
                    fontSize = 15.sp
                )
                // Reads both state values, so it recomposes on every step change, e.g. "2 / 4". It
                // is shifted 10dp up from the title's baseline row.
                Text(
                    modifier = Modifier.align(alignment = Alignment.CenterEnd).offset(y = (-10).dp),
                    text = "${step.intValue} / ${maxSteps.intValue}",
                    color = colorResource(R.color.gray),
                    fontSize = 12.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))

            // ----  DETAILS  ---
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment= Alignment.CenterHorizontally
            ) {
                // Any value outside 1..4 matches no branch and renders an empty page. The buttons
                // below keep `step` inside 1..`maxSteps`.
                when (step.intValue) {
                    1 -> BasSensorSettingsManualVibrationStep1View()
                    2 -> BasSensorSettingsManualVibrationStep2View()
                    3 -> BasSensorSettingsManualVibrationStep3View()
                    4 -> BasSensorSettingsManualVibrationStep4View()
                }

                // Keeps at least 20dp between the page content and the buttons.
                Spacer(modifier = Modifier.height(20.dp))
                Spacer(modifier = Modifier.weight(1f))
                // The weighted spacers on both sides split the leftover width evenly, so the pair
                // of buttons stays centred. Each button is capped at 150dp.
                Row {
                    Spacer(modifier = Modifier.weight(1f))
                    // The back button has a transparent container with red text. On page 1 it
                    // calls `onCancelEvent` and leaves `step` as it is; on other pages it moves
                    // back one, e.g. 3 → 2.
                    Button(
                        modifier = Modifier
                            .widthIn(max = 150.dp)
                            .fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(horizontal =  10.dp, vertical =  13.dp),
                        onClick = {
                            if (step.intValue == 1) {
                                onCancelEvent()
                            } else {
                                step.intValue -= 1
                            }
                        }
                    ) {
                        // The label uses the same test as the `onClick` above. It reads "Отмена"
                        // (Cancel) on page 1 and "Назад" (Back) everywhere else.
                        Text(if (step.intValue == 1) "Отмена" else "Назад", color = Color.Red, fontSize = 15.sp)
                    }
                    Spacer(modifier = Modifier.width(10.dp))
                    // The forward button advances one page, e.g. 3 → 4. On page 4 it calls
                    // `onConfirmEvent` instead, and `step` stays at 4.
                    Button(
                        modifier = Modifier
                            .widthIn(max = 150.dp)
                            .fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.green)
                        ),
                        contentPadding = PaddingValues(horizontal =  10.dp, vertical =  13.dp),
                        onClick = {
                            if (step.intValue == maxSteps.intValue) {
                                onConfirmEvent()
                            } else {
                                step.intValue += 1
                            }
                        }
                    ) {
                        // The label reads "Включить" (Enable) exactly when a tap would confirm,
                        // and "Далее" (Next) otherwise.
                        Text(
                            text =
                                if (step.intValue == maxSteps.intValue)
                                    "Включить"
                                else
                                    "Далее",
                            color = colorResource(R.color.text1), fontSize = 15.sp)
                    }
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }

    // Runs after the first composition and again each time `step` changes, cancelling the previous
    // run of this block. It only starts the hint when it has not been shown and the page overflows
    // by more than 100 px, since `maxValue` is in pixels.
    LaunchedEffect(step.intValue)  {
        if (!isHaveScrollShowed.value && scrollState.maxValue > 100) {
            // The hint is launched in the composition's scope rather than the effect's own
            // coroutine. A quick page change therefore restarts the effect without cancelling a
            // hint that is already running.
            coroutineScope.launch {
                showScrollHint(isHaveScrollShowed, scrollState)
            }
        }
    }
}

// Step 1
@Composable
private fun BasSensorSettingsManualVibrationStep1View() {
    // A 40dp icon appears only on the intro page; the later pages open straight with the title.
    Image(
        painter = painterResource(R.drawable.bas_manual_icon_vibration),
        contentDescription = "Vibration",
        modifier = Modifier.size(40.dp),
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Вибрация",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(5.dp))
    // Plain spans use `SpanStyle()`, so they inherit the Text's colour, Light weight and size.
    // Only the middle span overrides colour and weight to highlight the kinds of equipment.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = buildAnnotatedString {

            withStyle(style = SpanStyle()) {
                // The letter "й" is written as "и" followed by U+0306 (combining breve), which
                // renders as a single letter.
                append("Данныи\u0306 режим предназначен для контроля работы ")
            }
            withStyle(style = SpanStyle(color = colorResource(R.color.green),
                fontWeight = FontWeight.Bold)) {
                append("бензиновых генераторов, портативнои\u0306 мототехники ")
            }
            withStyle(style = SpanStyle()) {
                append("и других механизмов с электродвигателями и ДВС.")
            }
        },
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp
    )
}

// Step 2
@Composable
private fun BasSensorSettingsManualVibrationStep2View() {
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Вибрация",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    // The badge numbers the instruction steps, not the pages. The intro is page 1, so badges 1–3
    // appear on pages 2–4.
    Text(
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(horizontal= 13.dp, vertical = 5.dp),
        text = "1",
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Tells the user to mount the sensor on a dry, level surface away from equipment that heats
    // up. The green span stresses checking that the sensor housing is firmly fixed.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = buildAnnotatedString {
            withStyle(style = SpanStyle()) {
                append("Установить датчик на сухую, ровную поверхность, вдали от нагревающихся агрегатов техники. ")
            }
            withStyle(style = SpanStyle(color = colorResource(R.color.green),
                fontWeight = FontWeight.Bold)) {
                append("Убедиться, что корпус датчика надежно закреплен")
            }
        },
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )

    Spacer(modifier = Modifier.height(15.dp))
    // This is a rounded light panel behind the picture. The image has top and side padding but
    // none at the bottom, so with `Crop` it sits against the panel's lower edge.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light))
    ) {
        Image(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, top = 20.dp, end = 10.dp),
            painter = painterResource(R.drawable.bas_manual_vibration_slide_1_1),
            contentDescription = "Angle",
            contentScale = ContentScale.Crop,
        )
    }
}

// Step 3
@Composable
private fun BasSensorSettingsManualVibrationStep3View() {
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Вибрация",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    // This is the second instruction badge, shown on page 3.
    Text(
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(horizontal= 13.dp, vertical = 5.dp),
        text = "2",
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    // The instruction is to start the engine and leave it running, with the two-minute duration
    // highlighted in green.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = buildAnnotatedString {
            withStyle(style = SpanStyle()) {
                append("Запустить двигатель и оставить в рабочем состоянии ")
            }
            withStyle(style = SpanStyle(color = colorResource(R.color.green),
                fontWeight = FontWeight.Bold)) {
                append("на 2 минуты")
            }
        },
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )

    Spacer(modifier = Modifier.height(15.dp))
    // The panel stacks a caption, a calibration image and an illustration. The caption says to
    // press «калибровка» (calibration) on the «Текущие данные» (Current data) screen after two
    // minutes.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light))
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = buildAnnotatedString {
                withStyle(style = SpanStyle()) {
                    append("Спустя ")
                }
                withStyle(style = SpanStyle(color = colorResource(R.color.green),
                    fontWeight = FontWeight.Bold)) {
                    append("2 минуты ")
                }
                withStyle(style = SpanStyle()) {
                    append("работы нажать кнопку ")
                }
                withStyle(style = SpanStyle(color = colorResource(R.color.green),
                    fontWeight = FontWeight.Bold)) {
                    append("«калибровка» ")
                }
                withStyle(style = SpanStyle()) {
                    append("на экране ")
                }
                withStyle(style = SpanStyle(color = colorResource(R.color.green),
                    fontWeight = FontWeight.Bold)) {
                    append("«Текущие данные»")
                }
            },
            color = colorResource(R.color.text1),
            fontSize = 14.sp,
            fontWeight = FontWeight.Light,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp
        )
        Spacer(modifier = Modifier.height(5.dp))
        // Capped at 260dp and centred within the panel, so on wide cards it does not stretch to
        // the full panel width.
        Image(
            modifier = Modifier.widthIn(max = 260.dp).fillMaxWidth()
                .align(Alignment.CenterHorizontally),
            painter = painterResource(R.drawable.bas_manual_calibrate_value),
            contentDescription = "Calibrate",
            contentScale = ContentScale.Crop,
        )

        Spacer(modifier = Modifier.height(20.dp))
        // The bottom padding, rather than top padding, gives this last image its gap to the
        // rounded panel edge.
        Image(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp, bottom = 20.dp),
            painter = painterResource(R.drawable.bas_manual_vibration_slide_2_1),
            contentDescription = "Angle",
            contentScale = ContentScale.Crop,
        )
    }
}

// Step 4
@Composable
private fun BasSensorSettingsManualVibrationStep4View() {
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Вибрация",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    // This is the third and last instruction badge, shown on page 4.
    Text(
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(horizontal= 13.dp, vertical = 5.dp),
        text = "3",
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Tells the user to check, five minutes after starting the engine, that engine-hour counting
    // has begun and works properly. The duration and the check itself are highlighted.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = buildAnnotatedString {
            withStyle(style = SpanStyle()) {
                append("Спустя ")
            }
            withStyle(style = SpanStyle(color = colorResource(R.color.green),
                fontWeight = FontWeight.Bold)) {
                append("5 минут ")
            }
            withStyle(style = SpanStyle()) {
                append("с момента запуска двигателя ")
            }
            withStyle(style = SpanStyle(color = colorResource(R.color.green),
                fontWeight = FontWeight.Bold)) {
                append("убедиться, что подсчет моточасов начался и работает исправно") }

        },
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )

    Spacer(modifier = Modifier.height(15.dp))
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light))
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        // This image is capped narrower (160dp) than the calibration image on page 3, and centred
        // in the panel.
        Image(
            modifier = Modifier.widthIn(max = 160.dp).fillMaxWidth()
                .align(Alignment.CenterHorizontally),
            painter = painterResource(R.drawable.manual_engine_hours_value),
            contentDescription = "Calibrate",
            contentScale = ContentScale.Crop,
        )

        Spacer(modifier = Modifier.height(20.dp))
        Image(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp, bottom = 20.dp),
            painter = painterResource(R.drawable.bas_manual_vibration_slide_3_1),
            contentDescription = "Angle",
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Renders the overlay at the default preview size with default arguments, so it opens on page 1.
 */
@Preview(showBackground = true)
@Composable
fun BasSensorSettingsManualVibrationViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualVibrationView()
    }
}

/**
 * Renders the overlay in a 300×600dp frame, which is narrower than the 350dp card cap and shorter
 * than its 750dp height.
 */
@Preview(showBackground = true, widthDp = 300, heightDp = 600)
@Composable
fun BasSensorSettingsManualVibrationViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualVibrationView()
    }
}

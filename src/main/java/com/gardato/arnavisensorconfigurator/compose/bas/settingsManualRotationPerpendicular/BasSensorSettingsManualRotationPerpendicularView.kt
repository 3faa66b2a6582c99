/*
 * Shows a full-screen, step-by-step guide for the sensor's rotation-perpendicular mode and reports
 * whether the user cancels on the first step or confirms on the last. The public view owns the
 * step index, one scroll state and a one-time scroll hint. It picks one of four private step views
 * by that index and moves between them with the back and next buttons. Steps three and four each
 * run their own timed animation: a slide sequence, then a highlight of the rotation, RPM and
 * engine hours values, kept in state local to that step view. A step view leaves composition when
 * the index changes, so its animation starts again whenever that step is shown again. Two previews
 * render the view with default arguments under the app theme.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationPerpendicular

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.offset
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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import kotlinx.coroutines.launch
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.draw.alpha
import kotlinx.coroutines.delay
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

// Step-by-step guide with a step counter, the current step's content and
// back/next buttons; shows a scroll hint once the content is scrollable.
@Composable
fun BasSensorSettingsManualRotationPerpendicularView(
    onCancelEvent: () -> Unit = {},
    onConfirmEvent: () -> Unit = {},
    reverse: Boolean = false
) {
    // Upper bound of the step counter. Nothing in this file changes it, so the guide has four
    // steps, matching the four branches of the when below and the test that turns the second
    // button into confirm.
    val maxSteps = remember { mutableIntStateOf(4) }
    // In reverse mode the guide starts from the last step
    val step = remember { mutableIntStateOf(if (reverse) maxSteps.intValue else 1) }
    // One scroll state is remembered for the whole guide, so the content column keeps its scroll
    // offset across step changes. The hint effect reads its maxValue, the distance in pixels by
    // which the content overflows the viewport.
    val scrollState = rememberScrollState()
    // Keeps the scroll hint to a single run while this view stays in composition. It is set before
    // the animation starts, so a step change during the animation cannot start a second run.
    val isHaveScrollShowed = remember { mutableStateOf(false) }
    // This scope is tied to the composable, not to the effect, so a hint that has started keeps
    // playing even when the step changes and the LaunchedEffect restarts.
    val coroutineScope = rememberCoroutineScope()

    // Dimmed full-screen layer: the primary colour at 70% opacity covers what lies behind, and the
    // centred arrangement puts the card in the middle.
    Column(
        modifier = Modifier
            .background(colorResource(R.color.primary).copy(alpha = 0.7f))
            .fillMaxSize()
            .pointerInput(Unit) {
                // Swallow touches so they don't reach the content underneath
                detectTapGestures(onPress = { })
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The card asks for 750dp of height and at most 350dp of width. The scrolling column
        // inside it gets the height left after the header and the 10dp spacer.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .widthIn(max = 350.dp)
                .height(750.dp)
                .fillMaxWidth()
                .background(colorResource(R.color.primary))
                .padding(horizontal = 20.dp, vertical = 25.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header box: the title is centred over the full width and the counter sits at the
            // right end, lifted 10dp, so the two overlap in one box instead of pushing each other
            // aside.
            Box(modifier = Modifier.fillMaxWidth()) {
                // The title "Режим работы" (operating mode) stays the same on every step; only the
                // counter beside it changes.
                Text(
                    "Режим работы",
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(R.color.gray),
                    fontSize = 15.sp
                )
                // Shows the current step over the total. For example, it reads "2 / 4" after one
                // Next press from step 1, and "4 / 4" at once when reverse is true.
                Text(
                    "${step.intValue} / ${maxSteps.intValue}",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .offset(y = (-10).dp),
                    color = colorResource(R.color.gray),
                    fontSize = 12.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            // Scrollable content area: fillMaxSize makes the card's remaining height the viewport,
            // and verticalScroll lets the step content plus the button row run past it.
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Picks the step screen from the counter. Each private step view emits its
                // children straight into this column, so they stack vertically and are centred by
                // its alignment. When the index changes, the previous step view leaves
                // composition, which drops its remembered state and cancels its effect.
                when (step.intValue) {
                    1 -> BasSensorSettingsManualRotationPerpendicularStep1View()
                    2 -> BasSensorSettingsManualRotationPerpendicularStep2View()
                    3 -> BasSensorSettingsManualRotationPerpendicularStep3View()
                    4 -> BasSensorSettingsManualRotationPerpendicularStep4View()
                    else -> {}
                }
                Spacer(modifier = Modifier.height(20.dp))
                Spacer(modifier = Modifier.weight(1f))
                // Button row centred by flexible spacers on both sides; each button grows to at
                // most 150dp wide.
                Row {
                    Spacer(modifier = Modifier.weight(1f))
                    // Left button: on step 1 it leaves through onCancelEvent; on any later step it
                    // goes back one. Through this button the index therefore never drops below 1.
                    Button(
                        onClick = {
                            if (step.intValue == 1) {
                                // Only the callback runs and the step stays at 1, so if the view
                                // remains shown it is still on the first screen.
                                onCancelEvent()
                            } else {
                                step.intValue -= 1
                            }
                        },
                        modifier = Modifier
                            .widthIn(max = 150.dp)
                            .fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
                    ) {
                        // Uses the same test as onClick, so the label reads "Отмена" (cancel) on
                        // step 1 and "Назад" (back) otherwise, in red on a transparent container.
                        Text(
                            if (step.intValue == 1) "Отмена" else "Назад",
                            color = Color.Red,
                            fontSize = 15.sp
                        )
                    }
                    Spacer(modifier = Modifier.width(10.dp))
                    // Right button: on the last step it fires onConfirmEvent; otherwise it
                    // advances one, so the index never passes maxSteps through this button.
                    // Example: from step 3, one press shows step 4 and the label changes to
                    // "Включить"; a second press confirms.
                    Button(
                        onClick = {
                            if (step.intValue == maxSteps.intValue) {
                                // Confirming leaves the step at maxSteps, so every further press
                                // calls onConfirmEvent again.
                                onConfirmEvent()
                            } else {
                                step.intValue += 1
                            }
                        },
                        modifier = Modifier
                            .widthIn(max = 150.dp)
                            .fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
                    ) {
                        // Same comparison as the click handler: "Далее" (next) before the last
                        // step, "Включить" (enable) on it.
                        Text(
                            if (step.intValue == maxSteps.intValue) "Включить" else "Далее",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }

    // Keyed on the step index, so the check runs on first composition and again after each Back or
    // Next press. The hint plays the first time the content overflows by more than 100 pixels.
    LaunchedEffect(step.intValue) {
        // Hint once that the content can be scrolled
        if (!isHaveScrollShowed.value && scrollState.maxValue > 100) {
            coroutineScope.launch {
                isHaveScrollShowed.value = true
                // animateScrollTo suspends until its animation ends, so the content first runs
                // down to its end and only then returns to the top, leaving the user at the start
                // of the step.
                scrollState.animateScrollTo(scrollState.maxValue)
                scrollState.animateScrollTo(0)
            }
        }
    }
}

/**
 * First step screen: a static introduction with an icon, the mode heading, a description, and a
 * warning icon with a note on keeping the sensor housing's orientation; it holds no state and runs
 * no effects.
 */
@Composable
private fun BasSensorSettingsManualRotationPerpendicularStep1View(
) {
    Image(
        painter = painterResource(R.drawable.bas_manual_icon_rotation_left),
        contentDescription = "Angle",
        modifier = Modifier
            .size(40.dp)
    )

    Spacer(modifier = Modifier.height(10.dp))
    // The newline splits the heading into two lines. The same heading text and style open every
    // step screen in this file.
    Text(
        text = "Вращение\nперпендикулярно оси",
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 23.sp
    )

    Spacer(modifier = Modifier.height(5.dp))

    Text(
        text = "Применяется для контроля работы бетоносмесителеи\u0306 при расположении датчика параллельно оси вращения цистерны.",
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp
    )

    Spacer(modifier = Modifier.height(20.dp))

    Image(
        painter = painterResource(R.drawable.manual_warning_icon),
        contentDescription = "Warning",
        modifier = Modifier
            .size(20.dp)
    )

    Spacer(modifier = Modifier.height(10.dp))
    // The warning paragraph uses the same size, weight and line height as the description above
    // it, placed under the 20dp warning icon.
    Text(
        text = "Необходимо строго соблюдать ориентацию корпуса датчика при установке в данном режиме для корректного определения направления вращения цистерны.",
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp
    )
}

/**
 * Second step screen, with the badge "1": an instruction to mount the sensor while keeping its
 * housing orientation, that phrase emphasised, and one static picture; it has no state or
 * animation.
 */
@Composable
private fun BasSensorSettingsManualRotationPerpendicularStep2View(
) {
    Text(
        text = "Вращение\nперпендикулярно оси",
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 23.sp
    )

    Spacer(modifier = Modifier.height(10.dp))

    // Rounded green badge with padding around the digit. Guide step 2 shows "1", and steps 3 and 4
    // show "2" and "3".
    Text(
        text = "1",
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(horizontal = 13.dp, vertical = 5.dp),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )

    Spacer(modifier = Modifier.height(10.dp))

    // Three spans: plain text, the orientation phrase in bold green, then plain text again. The
    // empty SpanStyle spans take colour and weight from the Text parameters below, and only the
    // middle span overrides them.
    val string = buildAnnotatedString {
        withStyle(
            SpanStyle()
        ) {
            append("Установить датчик на цистерну ")
        }
        withStyle(
            SpanStyle(
                color = colorResource(R.color.green),
                fontWeight = FontWeight.Bold,
            )
        ) {
            append("строго соблюдая ориентацию корпуса датчика ")
        }
        withStyle(
            SpanStyle()
        ) {
            append("(как на изображении)")
        }
    }
    Text(
        text = string,
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )

    Spacer(modifier = Modifier.height(15.dp))

    // Rounded light panel holding the mounting picture. Crop with fillMaxWidth scales the picture
    // to the panel width and trims any overflow, and the top padding leaves a 10dp gap inside the
    // panel.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(id = R.drawable.bas_manual_rotation_perpendicular_slide_1_1),
            contentDescription = "Rotation",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Third step screen, with the badge "2", for counter-clockwise turns: an instruction, then a panel
 * whose slides play once, after which the direction, RPM and engine hours indicators are
 * highlighted one by one. Two pieces of local state drive it, the slide index and a sub-step from
 * 1 to 5, and both reset whenever this screen enters composition again.
 */
@Composable
private fun BasSensorSettingsManualRotationPerpendicularStep3View() {
    // Six slide drawables played in array order. The effect below keeps the index within 0..5 by
    // stopping at size - 1.
    val slides = intArrayOf(
        R.drawable.bas_manual_rotation_perpendicular_slide_2_1,
        R.drawable.bas_manual_rotation_perpendicular_slide_2_2,
        R.drawable.bas_manual_rotation_perpendicular_slide_2_3,
        R.drawable.bas_manual_rotation_perpendicular_slide_2_4,
        R.drawable.bas_manual_rotation_perpendicular_slide_2_5,
        R.drawable.bas_manual_rotation_perpendicular_slide_2_6)
    // Index into slides. It starts at the first image and returns to it when the sequence ends.
    var currentSlideIndex = remember { mutableIntStateOf(0) }
    // Sub-step of the indicator highlight, separate from the guide's step. 1 hides the indicator
    // block, 2, 3 and 4 each highlight one indicator, and 5 shows all three active.
    var currentStep = remember { mutableIntStateOf(1) }
    Text(
        text = "Вращение\nперпендикулярно оси",
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 23.sp)
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        text = 2.toString(),
        modifier = Modifier
            .clip(shape = RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(horizontal = 13.dp, vertical = 5.dp),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Same span pattern as the mounting step: only the direction, "против часовой стрелки"
    // (counter-clockwise), is bold green.
    Text(
        text = buildAnnotatedString {
            withStyle(
                style = SpanStyle()
            ) {
                append("Сделать несколько оборотов цистерны ")
            }
            withStyle(
                style = SpanStyle(
                    color = colorResource(R.color.green),
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("против часовой стрелки")
            }
        },
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp)
    Spacer(modifier = Modifier.height(15.dp))
    // Panel that stacks the indicator block above the current slide on one light, rounded
    // background.
    Column(
        modifier = Modifier
            .clip(shape = RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light))
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        // Indicator block capped at 170dp high. Alpha 0 on sub-step 1 keeps it laid out but
        // invisible, so the slide below does not move when the indicators appear.
        Column(
            modifier = Modifier
                .heightIn(max = 170.dp)
                .fillMaxHeight()
                .alpha(if (currentStep.intValue != 1) 1f else 0f)
        ) {
            // Caption for the current sub-step. Sub-step 1 has no branch, so nothing is written
            // while the block is hidden. Branches 2 to 4 bold the part of the sentence that
            // matches the indicator lit at that sub-step, and branch 5 shows the sentence with no
            // emphasis.
            when (currentStep.intValue) {
                2 -> {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle()
                            ) {
                                append("Убедиться, что определилось ")
                            }
                            withStyle(
                                style = SpanStyle(
                                    color = colorResource(R.color.green),
                                    fontWeight = FontWeight.Bold
                                )
                            ) {
                                append("направление вращения")
                            }
                            withStyle(
                                style = SpanStyle()
                            ) {
                                append(", начался подсчет оборотов и моточасов")
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        color = colorResource(R.color.text1),
                        fontSize = 14.sp,
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center
                    )
                }
                3 -> {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle()
                            ) {
                                append("Убедиться, что определилось направление вращения, ")
                            }
                            withStyle(
                                style = SpanStyle(
                                    color = colorResource(R.color.green),
                                    fontWeight = FontWeight.Bold
                                )
                            ) {
                                append("начался подсчет оборотов ")
                            }
                            withStyle(
                                style = SpanStyle()
                            ) {
                                append("и моточасов")
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        color = colorResource(R.color.text1),
                        fontSize = 14.sp,
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center
                    )
                }
                4 -> {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle()
                            ) {
                                append("Убедиться, что определилось направление вращения, начался подсчет оборотов и ")
                            }
                            withStyle(
                                style = SpanStyle(
                                    color = colorResource(R.color.green),
                                    fontWeight = FontWeight.Bold
                                )
                            ) {
                                append("моточасов")
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        color = colorResource(R.color.text1),
                        fontSize = 14.sp,
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center
                    )
                }
                5 -> {
                    Text(
                        text = "Убедиться, что определилось направление вращения, начался подсчет оборотов и моточасов",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        color = colorResource(R.color.text1),
                        fontSize = 14.sp,
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
            Spacer(modifier = Modifier.height(5.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                // Counter-clockwise direction indicator: active on sub-steps 2 and 5, inactive
                // otherwise. For example, on sub-step 3 it shows the inactive image while the RPM
                // indicator is active.
                Image(
                    painter = painterResource(
                        if (currentStep.intValue != 2 && currentStep.intValue != 5) R.drawable.manual_no_active_rotation_left_value else R.drawable.manual_rotation_left_value
                    ),
                    contentDescription = "Rotation",
                    modifier = Modifier
                        .widthIn(max = 140.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
            }
            Spacer(modifier = Modifier.height(5.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.Center
            ) {
                // RPM indicator: active on sub-steps 3 and 5 only.
                Image(
                    painter = painterResource(
                        if (currentStep.intValue != 3 && currentStep.intValue != 5) R.drawable.manual_no_active_rpm_value else R.drawable.manual_rpm_value
                    ),
                    contentDescription = "RPM",
                    modifier = Modifier
                        .widthIn(max = 140.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(5.dp))
                // Engine hours indicator: active on sub-steps 4 and 5, so at sub-step 5 all three
                // indicators are active together.
                Image(
                    painter = painterResource(
                        if (currentStep.intValue != 4 && currentStep.intValue != 5) R.drawable.manual_no_active_engine_hours_value else R.drawable.manual_engine_hours_value
                    ),
                    contentDescription = "Engine",
                    modifier = Modifier
                        .widthIn(max = 140.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
        }
        // Current slide of the animation
        Image(
            painter = painterResource(slides[currentSlideIndex.intValue]),
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 10.dp),
            contentScale = ContentScale.Crop
        )
    }
    // Plays the slides once, then highlights the steps one after another
    LaunchedEffect(Unit) {
        // Keyed on Unit, this starts each time the screen enters composition, for example after
        // Back from step 4. Leaving the step cancels it at its next delay. Slide 0 is held for one
        // second, then the index reaches 1 at 1s and 5 at 5s, each slide shown for one second.
        delay(1000L)
        // The bound size - 1 stops the increment at the last valid index, so the Image's slides
        // lookup stays inside the array. With six slides the loop exits at 6s.
        while (currentSlideIndex.intValue < slides.size - 1) {
            currentSlideIndex.intValue = currentSlideIndex.intValue + 1
            delay(1000L)
        }
        // At 6s the panel goes back to the first slide and the indicator block becomes visible at
        // sub-step 2. Sub-steps 3, 4 and 5 follow at 7s, 8s and 9s, and 5 stays until the screen
        // leaves composition.
        currentSlideIndex.intValue = 0
        currentStep.intValue = 2
        delay(1000L)
        currentStep.intValue = 3
        delay(1000L)
        currentStep.intValue = 4
        delay(1000L)
        currentStep.intValue = 5
    }
}

// Fourth step screen: plays the rotation slides, then highlights the rotation,
// RPM and engine hours values one after another.
@Composable
private fun BasSensorSettingsManualRotationPerpendicularStep4View() {
    // Six drawables for the clockwise sequence, played in order by the effect at the end; the
    // index never passes size - 1.
    val slides = intArrayOf(
        R.drawable.bas_manual_rotation_perpendicular_slide_3_1,
        R.drawable.bas_manual_rotation_perpendicular_slide_3_2,
        R.drawable.bas_manual_rotation_perpendicular_slide_3_3,
        R.drawable.bas_manual_rotation_perpendicular_slide_3_4,
        R.drawable.bas_manual_rotation_perpendicular_slide_3_5,
        R.drawable.bas_manual_rotation_perpendicular_slide_3_6
    )
    // Slide index local to this screen; it is reset to 0 each time guide step 4 is entered,
    // including when reverse makes this the first screen shown.
    val slideIndex = remember { mutableIntStateOf(0) }
    // Highlight sub-step: 1 hides the indicator block, 2 to 4 light one value each, and 5 lights
    // all three.
    val step = remember { mutableIntStateOf(1) }

    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Вращение\nперпендикулярно оси",
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        color = colorResource(R.color.green),
        lineHeight = 23.sp,
        textAlign = TextAlign.Center,
    )

    Spacer(Modifier.height(10.dp))

    Text(
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(
                vertical = 5.dp,
                horizontal = 13.dp,
            ),
        text = "3",
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )

    Spacer(Modifier.height(10.dp))

    // Instruction for the clockwise direction, "по часовой стрелке", emphasised the same way as in
    // the counter-clockwise step.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = buildAnnotatedString {
            withStyle(style = SpanStyle()) {
                append("Сделать несколько оборотов цистерны ")
            }
            withStyle(
                style = SpanStyle(
                    color = colorResource(R.color.green),
                    fontWeight = FontWeight.Bold,
                )
            ) {
                append("по часовой стрелке")
            }
        },
        fontSize = 17.sp,
        color = colorResource(R.color.text1),
        lineHeight = 21.sp,
        textAlign = TextAlign.Center,
        fontWeight = FontWeight.Light,
    )

    Spacer(Modifier.height(15.dp))

    // Panel with the indicator block above the slide, laid out like the third step's panel.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light)),
    ) {
        Spacer(Modifier.height(10.dp))

        // Hidden until the slides have finished and the first value is highlighted
        Column(
            modifier = Modifier
                .heightIn(max = 170.dp)
                .fillMaxHeight()
                .alpha(if (step.intValue == 1) 0f else 1f),
        ) {
            // Captions per sub-step mirror the third step's: 2, 3 and 4 bold the phrase for the
            // lit indicator, 5 has no emphasis, and 1 has no caption.
            when (step.intValue) {
                2 -> {
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        text = buildAnnotatedString {
                            withStyle(style = SpanStyle()) {
                                append("Убедиться, что определилось ")
                            }
                            withStyle(
                                style = SpanStyle(
                                    color = colorResource(R.color.green),
                                    fontWeight = FontWeight.Bold,
                                )
                            ) {
                                append("направление вращения")
                            }
                            withStyle(style = SpanStyle()) {
                                append(", начался подсчет оборотов и моточасов")
                            }
                        },
                        fontSize = 14.sp,
                        color = colorResource(R.color.text1),
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                3 -> {
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        text = buildAnnotatedString {
                            withStyle(style = SpanStyle()) {
                                append("Убедиться, что определилось направление вращения, ")
                            }
                            withStyle(
                                style = SpanStyle(
                                    color = colorResource(R.color.green),
                                    fontWeight = FontWeight.Bold,
                                )
                            ) {
                                append("начался подсчет оборотов ")
                            }
                            withStyle(style = SpanStyle()) {
                                append("и моточасов")
                            }
                        },
                        fontSize = 14.sp,
                        color = colorResource(R.color.text1),
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                4 -> {
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        text = buildAnnotatedString {
                            withStyle(style = SpanStyle()) {
                                append("Убедиться, что определилось направление вращения, начался подсчет оборотов и ")
                            }
                            withStyle(
                                style = SpanStyle(
                                    color = colorResource(R.color.green),
                                    fontWeight = FontWeight.Bold,
                                )
                            ) {
                                append("моточасов")
                            }
                        },
                        fontSize = 14.sp,
                        color = colorResource(R.color.text1),
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                5 -> {
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        text = "Убедиться, что определилось направление вращения, начался подсчет оборотов и моточасов",
                        fontSize = 14.sp,
                        color = colorResource(R.color.text1),
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            Spacer(Modifier.height(5.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Clockwise direction indicator, drawn with the right-rotation images: active on
                // sub-steps 2 and 5.
                Image(
                    modifier = Modifier
                        .widthIn(max = 140.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop,
                    contentDescription = "Rotation",
                    painter = painterResource(
                        when {
                            step.intValue == 2 || step.intValue == 5 -> R.drawable.manual_rotation_right_value
                            else -> R.drawable.manual_no_active_rotation_right_value
                        }
                    )
                )
            }

            Spacer(Modifier.height(5.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Same highlight rules as the third step: RPM on 3 and 5, engine hours on 4 and 5.
                // At sub-step 4 only engine hours is active; at 5 all three are.
                Image(
                    modifier = Modifier
                        .widthIn(max = 140.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop,
                    contentDescription = "RPM",
                    painter = painterResource(
                        when {
                            step.intValue == 3 || step.intValue == 5 -> R.drawable.manual_rpm_value
                            else -> R.drawable.manual_no_active_rpm_value
                        }
                    )
                )

                Spacer(Modifier.width(5.dp))

                Image(
                    modifier = Modifier
                        .widthIn(max = 140.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop,
                    contentDescription = "Engine",
                    painter = painterResource(
                        when {
                            step.intValue == 4 || step.intValue == 5 -> R.drawable.manual_engine_hours_value
                            else -> R.drawable.manual_no_active_engine_hours_value
                        }
                    )
                )
            }

            Spacer(Modifier.height(10.dp))
        }

        // Shows the current slide. After the sequence it is back on the first slide while the
        // indicators are highlighted.
        Image(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 10.dp),
            contentScale = ContentScale.Crop,
            contentDescription = "",
            painter = painterResource(slides[slideIndex.intValue]),
        )
    }

    // Same schedule as the third step: one second on each of the six slides, with index 5 reached
    // at 5s. Then at 6s the slide resets and sub-steps 2, 3, 4 and 5 follow at 6s, 7s, 8s and 9s.
    LaunchedEffect(Unit) {
        delay(1_000)

        while (slideIndex.intValue < slides.size - 1) {
            slideIndex.intValue++
            delay(1_000)
        }

        // No suspension separates these two writes, so the next recomposition shows the first
        // slide and the visible indicator block together.
        slideIndex.intValue = 0
        step.intValue = 2

        delay(1_000)

        step.intValue = 3

        delay(1_000)

        step.intValue = 4

        delay(1_000)

        step.intValue = 5
    }
}

// Previews that render the manual rotation perpendicular view under the app theme.
@Preview
@Composable
fun BasSensorSettingsManualRotationPerpendicularViewPreview() {
    // Default arguments: reverse is false, so the preview opens on step 1 of 4, and both callbacks
    // are empty, so Cancel and Enable do nothing here.
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualRotationPerpendicularView()
    }
}

/**
 * Drawn with a background on the phone device profile to check the layout at phone size.
 */
@Preview(showBackground = true, device = Devices.PHONE)
@Composable
fun BasSensorSettingsManualRotationPerpendicularViewSmallPreview() {
    // Same call as the first preview; only the annotation's background and phone device profile
    // differ.
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualRotationPerpendicularView()
    }
}

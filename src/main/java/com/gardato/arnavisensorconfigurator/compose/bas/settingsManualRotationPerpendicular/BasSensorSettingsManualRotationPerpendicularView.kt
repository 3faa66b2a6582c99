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

// Step-by-step guide with a step counter, the current step's content and
// back/next buttons; shows a scroll hint once the content is scrollable.
@Composable
fun BasSensorSettingsManualRotationPerpendicularView(
    onCancelEvent: () -> Unit = {},
    onConfirmEvent: () -> Unit = {},
    reverse: Boolean = false
) {
    // Must equal the number of step branches in the when below, since Next confirms only when the
    // step reaches this value.
    val maxSteps = remember { mutableIntStateOf(4) }
    // In reverse mode the guide starts from the last step
    val step = remember { mutableIntStateOf(if (reverse) maxSteps.intValue else 1) }
    val scrollState = rememberScrollState()
    val isHaveScrollShowed = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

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
            Box(modifier = Modifier.fillMaxWidth()) {
                Text(
                    "Режим работы",
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(R.color.gray),
                    fontSize = 15.sp
                )
                // Shows progress as e.g. "2 / 4". Offset upward so it sits above the centred
                // title.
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
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // step stays within 1..maxSteps because Back cancels at 1 and Next confirms at
                // maxSteps instead of moving past them.
                when (step.intValue) {
                    1 -> BasSensorSettingsManualRotationPerpendicularStep1View()
                    2 -> BasSensorSettingsManualRotationPerpendicularStep2View()
                    3 -> BasSensorSettingsManualRotationPerpendicularStep3View()
                    4 -> BasSensorSettingsManualRotationPerpendicularStep4View()
                    else -> {}
                }
                // Keeps at least 20dp between the step content and the buttons.
                Spacer(modifier = Modifier.height(20.dp))
                Spacer(modifier = Modifier.weight(1f))
                Row {
                    Spacer(modifier = Modifier.weight(1f))
                    // On step 1 this cancels, otherwise it goes back one step. In reverse mode the
                    // guide starts at step 4 and walks down to 1 before Cancel appears.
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
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
                    ) {
                        // The label must use the same condition as onClick so "Отмена" appears
                        // exactly when pressing cancels.
                        Text(
                            if (step.intValue == 1) "Отмена" else "Назад",
                            color = Color.Red,
                            fontSize = 15.sp
                        )
                    }
                    Spacer(modifier = Modifier.width(10.dp))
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
                        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
                    ) {
                        // Uses the same check as onClick, so "Включить" shows only on the step
                        // where pressing confirms.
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

    // Re-runs on every step change; the flag limits the hint to once per composition. maxValue is
    // the scroll range in pixels, so content that overflows by 100 px or less gets no hint.
    LaunchedEffect(step.intValue) {
        // Hint once that the content can be scrolled
        if (!isHaveScrollShowed.value && scrollState.maxValue > 100) {
            // Launched in the composable's scope rather than the effect's, so the hint animation
            // keeps running if the step changes mid-hint.
            coroutineScope.launch {
                // Set before animating so a re-run during the animation does not start a second
                // hint.
                isHaveScrollShowed.value = true
                // Scroll to the bottom and straight back to the top, leaving the user at the start
                // of the step.
                scrollState.animateScrollTo(scrollState.maxValue)
                scrollState.animateScrollTo(0)
            }
        }
    }
}

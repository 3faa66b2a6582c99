package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import kotlinx.coroutines.launch

// Manual rotation parallel settings screen: step counter, scrollable step
// content and the back and next buttons.
@Composable
fun BasSensorSettingsManualRotationParallelView(
  onCancelEvent: () -> Unit = {},
  onConfirmEvent: () -> Unit = {},
  reverse: Boolean = false,
) {
  val maxSteps = remember { mutableIntStateOf(4) }
  // With reverse set, the flow opens on the last step, so coming back from a later screen lands on
  // step 4 instead of step 1.
  val step = remember { mutableIntStateOf(if (reverse) maxSteps.intValue else 1) }

  val scrollState = rememberScrollState()
  val isHaveScrollShowed = remember { mutableStateOf(false) }
  val coroutineScope = rememberCoroutineScope()

  // The empty onPress handler consumes every press on the overlay, so taps never reach the content
  // behind this screen.
  Column(
    modifier = Modifier
      .background(colorResource(R.color.primary).copy(alpha = 0.7f))
      .fillMaxSize()
      .pointerInput(Unit) { detectTapGestures(onPress = { }) },
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Column(
      modifier = Modifier
        .clip(RoundedCornerShape(16.dp))
        .widthIn(max = 350.dp)
        .height(750.dp)
        .fillMaxWidth()
        .background(colorResource(R.color.primary))
        .padding(horizontal = 20.dp, vertical = 25.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        Text(
          modifier = Modifier.align(Alignment.Center),
          text = "Режим работы",
          color = colorResource(R.color.gray),
          fontSize = 15.sp,
        )
        // The counter reads, for example, "2 / 4" on the second of four steps.
        Text(
          modifier = Modifier.align(Alignment.CenterEnd).offset(y = -(10).dp),
          text = step.intValue.toString() + " / " + maxSteps.intValue,
          color = colorResource(R.color.gray),
          fontSize = 12.sp,
        )
      }


      Spacer(modifier = Modifier.height(10.dp))


      Column(
        modifier = Modifier
          .widthIn(max = 300.dp)
          .fillMaxSize()
          .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // The step only ever ranges from 1 to maxSteps, so maxSteps must equal the number of
        // branches here; any other value would render no step content.
        when (step.intValue) {
          1 -> {
            BasSensorSettingsManualRotationParallelStep1View()
          }

          2 -> {
            BasSensorSettingsManualRotationParallelStep2View()
          }

          3 -> {
            BasSensorSettingsManualRotationParallelStep3View()
          }

          4 -> {
            BasSensorSettingsManualRotationParallelStep4View()
          }
        }




        Spacer(modifier = Modifier.height(20.dp))
        Spacer(modifier = Modifier.weight(1f))


        Row(
          modifier = Modifier.then(other = Modifier),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.Top
        ) {
          // Equal weights here and after the buttons keep the pair centered in the row.
          Spacer(modifier = Modifier.weight(1f))

          // On step 1, Back cancels instead of decrementing, so the step never drops below 1.
          Button(
            modifier = Modifier.widthIn(max = 150.dp).fillMaxWidth(),
            shape = MaterialTheme.shapes.small,
            onClick = {
              if (step.intValue == 1) onCancelEvent()
              else step.intValue--
            },
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
          ) {
            // The label uses the same condition as onClick, so it always names the action the
            // button will take.
            Text(
              if (step.intValue == 1) "Отмена" else "Назад",
              color = Color.Red,
              fontSize = 15.sp
            )
          }

          Spacer(modifier = Modifier.width(10.dp))

          // On the last step, Next confirms instead of incrementing, so the step never exceeds
          // maxSteps.
          Button(
            modifier = Modifier.widthIn(max = 150.dp).fillMaxWidth(),
            shape = MaterialTheme.shapes.small,
            onClick = {
              if (step.intValue == maxSteps.intValue) onConfirmEvent()
              else step.intValue++
            },
            colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
          ) {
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

  // Hint once that the step content can be scrolled
  LaunchedEffect(step.intValue) {
    // The flag is set before the scroll animation, so the hint plays at most once for this screen
    // instance. Because the effect is keyed on the step, each step change checks again until some
    // step's content overflows by more than 100 px.
    if (!isHaveScrollShowed.value)
      if (scrollState.maxValue > 100) {
        coroutineScope.launch {
          isHaveScrollShowed.value = true
          scrollState.animateScrollTo(scrollState.maxValue)
        }
      }
  }
}

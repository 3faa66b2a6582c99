/*
 * Draws a full-screen dimmed overlay with a fixed-height card that walks the user through four
 * instruction pages, moved by a back button and a next button. The public composable owns the page
 * index and the page count and picks one of four private page composables to show. Only the third
 * page keeps its own state, which drives a timed slideshow and then a highlight sequence. The
 * cancel and confirm callbacks fire only on the first and last page; every other press moves the
 * index by one. A launched effect keyed on the page index scrolls the content to its end once,
 * when the content overflows by more than 100 pixels.
 */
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
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

// Manual rotation parallel settings screen: step counter, scrollable step
// content and the back and next buttons.
@Composable
fun BasSensorSettingsManualRotationParallelView(
  onCancelEvent: () -> Unit = {},
  onConfirmEvent: () -> Unit = {},
  reverse: Boolean = false,
) {
  // Held in state but never reassigned here. The counter text and the confirm branch of the next
  // button both read it, while the page switch below has branches only for 1 to 4.
  val maxSteps = remember { mutableIntStateOf(4) }
  // With reverse set, the screen opens on the last page (4), so the next button reads as confirm
  // right away; otherwise it opens on page 1. remember has no key, so a later change of reverse
  // does not move the page.
  val step = remember { mutableIntStateOf(if (reverse) maxSteps.intValue else 1) }

  // One scroll state serves every page. Nothing here resets it when the page changes, so the
  // offset carries over from page to page.
  val scrollState = rememberScrollState()
  // Set once the scroll hint has started and never cleared, so the hint runs at most once while
  // this view stays in composition.
  val isHaveScrollShowed = remember { mutableStateOf(false) }
  // Scope tied to this composable rather than to the effect below; the hint animation launched in
  // it outlives a restart of that effect.
  val coroutineScope = rememberCoroutineScope()

  // Backdrop in the primary color at 70% alpha. Presses anywhere on the overlay go to an empty
  // handler, so a tap outside the card does nothing.
  Column(
    modifier = Modifier
      .background(colorResource(R.color.primary).copy(alpha = 0.7f))
      .fillMaxSize()
      .pointerInput(Unit) { detectTapGestures(onPress = { }) },
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Card capped at 350dp wide with a fixed height of 750dp on every screen. clip comes before
    // background so the fill takes the rounded shape, and padding comes after it so the inset
    // stays inside the colored area.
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
      // Header: the title is centered, and the page counter is pinned to the end edge and lifted
      // 10dp above the title line.
      Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        Text(
          modifier = Modifier.align(Alignment.Center),
          text = "Режим работы",
          color = colorResource(R.color.gray),
          fontSize = 15.sp,
        )
        // Reads, for example, "2 / 4" on the second page of four.
        Text(
          modifier = Modifier.align(Alignment.CenterEnd).offset(y = -(10).dp),
          text = step.intValue.toString() + " / " + maxSteps.intValue,
          color = colorResource(R.color.gray),
          fontSize = 12.sp,
        )
      }


      Spacer(modifier = Modifier.height(10.dp))


      // Scrollable page area, at most 300dp wide. The buttons sit inside it, so on long pages they
      // scroll together with the content.
      Column(
        modifier = Modifier
          .widthIn(max = 300.dp)
          .fillMaxSize()
          .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // The buttons keep step within 1..maxSteps, so with maxSteps at 4 one branch always
        // matches. Any other value would render no page content, only the buttons.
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


        // The outer weighted spacers share the leftover width equally, so the two buttons, each up
        // to 150dp wide, stay centered with a 10dp gap between them.
        Row(
          modifier = Modifier.then(other = Modifier),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.Top
        ) {
          Spacer(modifier = Modifier.weight(1f))

          // On page 1 this calls onCancelEvent and leaves step unchanged; otherwise it decrements,
          // so step never drops below 1.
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
            // Uses the same condition as onClick, so the label always matches what a press will
            // do.
            Text(
              if (step.intValue == 1) "Отмена" else "Назад",
              color = Color.Red,
              fontSize = 15.sp
            )
          }

          Spacer(modifier = Modifier.width(10.dp))

          // On the last page this calls onConfirmEvent and leaves step unchanged; otherwise it
          // increments, so step never exceeds maxSteps.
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
            // Same condition as onClick, so the label switches to confirm on exactly the page
            // where a press confirms.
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
    // Once the hint has run, page changes still restart the effect, but it ends here without
    // scrolling.
    if (!isHaveScrollShowed.value)
      // maxValue is the overflow in pixels and is 0 when the content fits. The hint starts only
      // when the overflow exceeds 100 pixels at the moment the effect runs.
      if (scrollState.maxValue > 100) {
        // Launched in the composable's scope, so a page change that restarts the effect does not
        // cancel a scroll already under way.
        coroutineScope.launch {
          // Set before the animation starts, so a page change during the scroll cannot start a
          // second hint.
          isHaveScrollShowed.value = true
          scrollState.animateScrollTo(scrollState.maxValue)
        }
      }
  }
}

// Intro step: explains the parallel-to-axis rotation mode and warns about sensor orientation.
@Composable
private fun BasSensorSettingsManualRotationParallelStep1View() {
    // 40dp mode icon at the top of the intro page.
    Image(
        painter = painterResource(R.drawable.bas_manual_icon_rotation_left),
        contentDescription = "Angle",
        modifier = Modifier
            .size(40.dp)
    )
    Spacer(modifier = Modifier.height(10.dp))
    // The \n breaks the title into two centered lines; the same title text recurs on pages 2 and
    // 3.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Вращение\nпараллельно оси",
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.green),
        lineHeight = 23.sp
    )
    Spacer(modifier = Modifier.height(5.dp))
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Применяется для контроля работы бетоносмесителеи\u0306 при расположении датчика параллельно оси вращения цистерны.",
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.text1),
        lineHeight = 19.sp
    )
    Spacer(modifier = Modifier.height(20.dp))
    // 20dp warning icon that marks the orientation warning below it.
    Image(
        painter = painterResource(R.drawable.manual_warning_icon),
        contentDescription = "Warning",
        modifier = Modifier
            .size(20.dp)
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Необходимо строго соблюдать ориентацию корпуса датчика при установке в данном режиме для корректного определения направления вращения цистерны.",
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.text1),
        lineHeight = 19.sp
    )
}

// Step 1 of the installation: mount the sensor as shown on the slide.
@Composable
private fun BasSensorSettingsManualRotationParallelStep2View() {
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Вращение\nпараллельно оси",
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.green),
        lineHeight = 23.sp
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Page-number badge. clip comes before background so the green chip is rounded, and padding
    // comes after it so the digit sits inset inside the green area.
    Text(
        modifier = Modifier
            .clip(
                shape = RoundedCornerShape(
                    5.dp
                )
            )
            .background(colorResource(R.color.green))
            .padding(
                horizontal = 13.dp,
                vertical = 5.dp,
            ),
        text = "1",
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.text1)
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Three spans. The first and last use an empty SpanStyle, so they take the color and weight
    // set on this Text; only the middle span overrides them with green and bold.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = buildAnnotatedString {
            withStyle(style = SpanStyle()) {
                append("Установить датчик на цистерну ")
            }
            withStyle(
                style = SpanStyle(
                    color = colorResource(R.color.green),
                    fontWeight = FontWeight.Bold
                )
            ){
                append("строго соблюдая ориентацию корпуса датчика ")
            }
            withStyle(style = SpanStyle()) {
                append("(как на изображении)")
            }
        },
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.text1),
        lineHeight = 21.sp
    )
    Spacer(modifier = Modifier.height(15.dp))
    // Clipped row with a light background that frames the slide. The image fills the row width
    // with Crop, so it is scaled to that width and any overflow is cut off, below a 10dp top gap.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light))
    ) {
        Image(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            painter = painterResource(R.drawable.bas_manual_rotation_parallel_slide_1_1),
            contentDescription = "Angle",
            contentScale = ContentScale.Crop
        )

    }
}

/**
 * Page 3 shows the badge "2", a caption, and a framed area that plays six slide images and then
 * highlights three value images in turn. Its slide and phase counters are remembered inside this
 * composable, so when the parent switches to another page they are discarded; each return to page
 * 3 restarts the sequence from the first slide.
 */
@Composable
private fun BasSensorSettingsManualRotationParallelStep3View() {
    // Playback order of the slides, indexed by slide; valid indices are 0 to 5. The array is
    // rebuilt on each recomposition, but its contents stay the same.
    val slides = intArrayOf(
        R.drawable.bas_manual_rotation_parallel_slide_2_1,
        R.drawable.bas_manual_rotation_parallel_slide_2_2,
        R.drawable.bas_manual_rotation_parallel_slide_2_3,
        R.drawable.bas_manual_rotation_parallel_slide_2_4,
        R.drawable.bas_manual_rotation_parallel_slide_2_5,
        R.drawable.bas_manual_rotation_parallel_slide_2_6
    )
    // Index of the slide currently shown; the effect at the end advances it.
    val slide = remember { mutableIntStateOf(0) }
    // Phase of the highlight sequence. Phase 1 is the slideshow with the caption block hidden;
    // phases 2, 3 and 4 each highlight one value image; phase 5 highlights all three.
    val step = remember { mutableIntStateOf(1) }

    Text(
        text = "\u0412\u0440\u0430\u0449\u0435\u043d\u0438\u0435\n\u043f\u0430\u0440\u0430\u043b\u043b\u0435\u043b\u044c\u043d\u043e \u043e\u0441\u0438",
        color = colorResource(R.color.green),
        modifier = Modifier.fillMaxWidth(),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 23.sp
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Same badge styling and modifier order as the badge on page 2.
    Text(
        text = "2",
        color = colorResource(R.color.text1),
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(horizontal = 13.dp, vertical = 5.dp),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        text = buildAnnotatedString {
            withStyle(SpanStyle()) {
                append("\u0421\u0434\u0435\u043b\u0430\u0442\u044c \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u043e\u0431\u043e\u0440\u043e\u0442\u043e\u0432 \u0446\u0438\u0441\u0442\u0435\u0440\u043d\u044b ")
            }
            withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                append("\u043f\u0440\u043e\u0442\u0438\u0432 \u0447\u0430\u0441\u043e\u0432\u043e\u0439 \u0441\u0442\u0440\u0435\u043b\u043a\u0438")
            }
        },
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )
    Spacer(modifier = Modifier.height(15.dp))
    // Framed area holding the caption block and the slide image below it.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light))
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        // alpha 0 in phase 1 hides the caption block but keeps its layout space, so the slide
        // below it does not shift when the block appears. Its height is capped at 170dp.
        Column(
            modifier = Modifier
                .heightIn(max = 170.dp)
                .fillMaxHeight()
                .alpha(if (step.intValue == 1) 0f else 1f)
        ) {
            // Phase 1 falls into the empty else branch. Phases 2 to 4 each style a different part
            // of the caption green and bold, and phase 5 shows the caption in one plain style.
            when (step.intValue) {
                2 -> {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle()) {
                                append("\u0423\u0431\u0435\u0434\u0438\u0442\u044c\u0441\u044f, \u0447\u0442\u043e \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u043b\u043e\u0441\u044c ")
                            }
                            withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                                append("\u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0432\u0440\u0430\u0449\u0435\u043d\u0438\u044f")
                            }
                            withStyle(SpanStyle()) {
                                append(", \u043d\u0430\u0447\u0430\u043b\u0441\u044f \u043f\u043e\u0434\u0441\u0447\u0435\u0442 \u043e\u0431\u043e\u0440\u043e\u0442\u043e\u0432 \u0438 \u043c\u043e\u0442\u043e\u0447\u0430\u0441\u043e\u0432")
                            }
                        },
                        color = colorResource(R.color.text1),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp
                    )
                }
                3 -> {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle()) {
                                append("\u0423\u0431\u0435\u0434\u0438\u0442\u044c\u0441\u044f, \u0447\u0442\u043e \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u043b\u043e\u0441\u044c \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0432\u0440\u0430\u0449\u0435\u043d\u0438\u044f, ")
                            }
                            withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                                append("\u043d\u0430\u0447\u0430\u043b\u0441\u044f \u043f\u043e\u0434\u0441\u0447\u0435\u0442 \u043e\u0431\u043e\u0440\u043e\u0442\u043e\u0432 ")
                            }
                            withStyle(SpanStyle()) {
                                append("\u0438 \u043c\u043e\u0442\u043e\u0447\u0430\u0441\u043e\u0432")
                            }
                        },
                        color = colorResource(R.color.text1),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp
                    )
                }
                4 -> {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle()) {
                                append("\u0423\u0431\u0435\u0434\u0438\u0442\u044c\u0441\u044f, \u0447\u0442\u043e \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u043b\u043e\u0441\u044c \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0432\u0440\u0430\u0449\u0435\u043d\u0438\u044f, \u043d\u0430\u0447\u0430\u043b\u0441\u044f \u043f\u043e\u0434\u0441\u0447\u0435\u0442 \u043e\u0431\u043e\u0440\u043e\u0442\u043e\u0432 \u0438 ")
                            }
                            withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                                append("\u043c\u043e\u0442\u043e\u0447\u0430\u0441\u043e\u0432")
                            }
                        },
                        color = colorResource(R.color.text1),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp
                    )
                }
                5 -> {
                    Text(
                        text = "\u0423\u0431\u0435\u0434\u0438\u0442\u044c\u0441\u044f, \u0447\u0442\u043e \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u043b\u043e\u0441\u044c \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0432\u0440\u0430\u0449\u0435\u043d\u0438\u044f, \u043d\u0430\u0447\u0430\u043b\u0441\u044f \u043f\u043e\u0434\u0441\u0447\u0435\u0442 \u043e\u0431\u043e\u0440\u043e\u0442\u043e\u0432 \u0438 \u043c\u043e\u0442\u043e\u0447\u0430\u0441\u043e\u0432",
                        color = colorResource(R.color.text1),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp
                    )
                }
                else -> {}
            }
            Spacer(modifier = Modifier.height(5.dp))
            Row(
                horizontalArrangement = Arrangement.Center,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Shows the active image in phases 2 and 5 and the inactive one otherwise.
                Image(
                    painter = painterResource(
                        if (step.intValue == 2 || step.intValue == 5) R.drawable.manual_rotation_left_value
                        else R.drawable.manual_no_active_rotation_left_value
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
                horizontalArrangement = Arrangement.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp)
            ) {
                // Active in phases 3 and 5.
                Image(
                    painter = painterResource(
                        if (step.intValue == 3 || step.intValue == 5) R.drawable.manual_rpm_value
                        else R.drawable.manual_no_active_rpm_value
                    ),
                    contentDescription = "RPM",
                    modifier = Modifier
                        .widthIn(max = 140.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(5.dp))
                // Active in phases 4 and 5, so in phase 5 all three value images are active at
                // once.
                Image(
                    painter = painterResource(
                        if (step.intValue == 4 || step.intValue == 5) R.drawable.manual_engine_hours_value
                        else R.drawable.manual_no_active_engine_hours_value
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
        // Shows slides[slide]. After the slideshow, slide is reset to 0, so the first slide stays
        // under the highlights.
        Image(
            painter = painterResource(slides[slide.intValue]),
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 10.dp),
            contentScale = ContentScale.Crop
        )
    }

    // Plays the slides once, then highlights the detected values one after another.
    LaunchedEffect(Unit) {
        // Runs once each time this page enters composition. The first slide stays up for one
        // second before the loop starts.
        delay(1000)
        // Trace: slide goes 0→1, waits 1s, and so on up to 4→5, then waits 1s. At 5 the test 5 < 5
        // fails, so each of the six slides is shown for one second.
        while (slide.intValue < slides.size - 1) {
            slide.intValue++
            delay(1000)
        }
        // Return to the first slide before the phases begin.
        slide.intValue = 0
        // The phases then advance from 2 to 5 at one-second intervals, and phase 5 stays until the
        // page leaves composition.
        step.intValue = 2
        delay(1000)
        step.intValue = 3
        delay(1000)
        step.intValue = 4
        delay(1000)
        step.intValue = 5
    }
}

/**
 * Renders the view with all default arguments, in light and dark.
 */
@PreviewLightDark
@Composable
fun BasSensorSettingsManualRotationParallelViewPreview() {
    // The app theme supplies MaterialTheme.shapes for the buttons; the colors are read from
    // resources.
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualRotationParallelView()
    }
}

/**
 * Renders the same view with all default arguments.
 */
@PreviewLightDark
@Composable
fun BasSensorSettingsManualRotationParallelViewSmallPreview() {
    // Same content as the preview above, in the same theme and with the same defaults, so it opens
    // on page 1.
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualRotationParallelView()
    }
}

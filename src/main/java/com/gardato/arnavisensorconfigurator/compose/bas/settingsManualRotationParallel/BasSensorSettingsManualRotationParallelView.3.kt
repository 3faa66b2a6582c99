package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import kotlinx.coroutines.delay

/**
 * This animated instruction panel plays a fixed slide sequence, then highlights detected values
 * one at a time. All of its state is local and driven by the effect at the end.
 */
@Composable
private fun BasSensorSettingsManualRotationParallelStep3View() {
    val slides = intArrayOf(
        R.drawable.bas_manual_rotation_parallel_slide_2_1,
        R.drawable.bas_manual_rotation_parallel_slide_2_2,
        R.drawable.bas_manual_rotation_parallel_slide_2_3,
        R.drawable.bas_manual_rotation_parallel_slide_2_4,
        R.drawable.bas_manual_rotation_parallel_slide_2_5,
        R.drawable.bas_manual_rotation_parallel_slide_2_6
    )
    // remember only survives recomposition and not a configuration change or process restart. When
    // the composable re-enters composition, the slides start again from index 0 and the step from
    // 1.
    val slide = remember { mutableIntStateOf(0) }
    // Step 1 means nothing is shown yet. Steps 2 to 4 each switch one value image to its active
    // drawable, and step 5 switches all three.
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
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light))
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        // The inner column stays in the layout during step 1 at zero alpha, so the slide image
        // below keeps its position when the values fade in after the slides finish. Its height is
        // capped at 170dp.
        Column(
            modifier = Modifier
                .heightIn(max = 170.dp)
                .fillMaxHeight()
                .alpha(if (step.intValue == 1) 0f else 1f)
        ) {
            // Step 1 falls into the empty else branch, so no caption is composed while the column
            // is hidden. The column is therefore shorter in step 1 than in the later steps.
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
                // Step 5 uses a plain string with no styled span, while all three value images are
                // active at the same time.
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
                // Active in steps 2 and 5 and inactive in all other steps, including the hidden
                // step 1.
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
                // Active in steps 3 and 5.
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
                // Active in steps 4 and 5. This image and the one before it share the row, each up
                // to 140dp wide with a 5dp gap between them.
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
        // The slide index drives this image through the slides array, so the array must never be
        // empty, or the first composition fails on index 0.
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
        // The first slide is shown for one second before advancing. The value steps follow at
        // one-second intervals, so step 5 is reached about 9 seconds after the view appears.
        delay(1000)
        // The loop stops at slides.size - 1, so the index passed to slides[] stays within 0..5.
        // With six drawables and a one-second delay before each increment, each slide stays up for
        // one second, and the last one leaves the screen about 6 seconds after start.
        while (slide.intValue < slides.size - 1) {
            slide.intValue++
            delay(1000)
        }
        // The slide index drops back to the first image at the same moment the value highlights
        // begin, so the remaining steps play over the first slide.
        slide.intValue = 0
        step.intValue = 2
        delay(1000)
        step.intValue = 3
        delay(1000)
        step.intValue = 4
        delay(1000)
        // Step 5 is final. The effect is keyed on Unit and runs once per entry into composition,
        // so neither the slides nor the highlights repeat afterwards.
        step.intValue = 5
    }
}

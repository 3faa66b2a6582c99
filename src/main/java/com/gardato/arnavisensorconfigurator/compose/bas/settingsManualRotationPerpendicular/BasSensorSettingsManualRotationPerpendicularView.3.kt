package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationPerpendicular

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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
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

@Composable
private fun BasSensorSettingsManualRotationPerpendicularStep3View() {
    // Slide order is the playback order. Index 0 is both the first frame and the frame left
    // showing once the slides finish.
    val slides = intArrayOf(
        R.drawable.bas_manual_rotation_perpendicular_slide_2_1,
        R.drawable.bas_manual_rotation_perpendicular_slide_2_2,
        R.drawable.bas_manual_rotation_perpendicular_slide_2_3,
        R.drawable.bas_manual_rotation_perpendicular_slide_2_4,
        R.drawable.bas_manual_rotation_perpendicular_slide_2_5,
        R.drawable.bas_manual_rotation_perpendicular_slide_2_6)
    // `remember` keeps this only while the view stays in composition. Leaving and returning, or
    // recreating the activity, starts again at slide 0 and step 1, and `LaunchedEffect(Unit)`
    // replays the whole sequence.
    var currentSlideIndex = remember { mutableIntStateOf(0) }
    // Step values run from 1 to 5. Step 1 hides the panel, steps 2 to 4 light one value each, and
    // step 5 lights all of them.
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
    // Only the direction phrase gets the accent colour and bold weight. The rest inherits the
    // light 17 sp style set below.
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
    Column(
        modifier = Modifier
            .clip(shape = RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light))
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        // The height is capped at 170 dp. Within that cap it fills what the outer column gives it.
        Column(
            modifier = Modifier
                .heightIn(max = 170.dp)
                .fillMaxHeight()
                .alpha(if (currentStep.intValue != 1) 1f else 0f)
        ) {
            // Step 1 has no branch, so no text is drawn then; any value outside 2 to 5 also shows
            // no text.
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
                // Each step from 2 to 4 bolds the phrase that matches the image lit on that step,
                // so the highlighted text and the highlighted value change together.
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
                // Step 5 shows the same sentence with no highlight, because every value image is
                // active at once.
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
                // The rotation image is active on step 2 and again on step 5, when all three
                // values are shown together.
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
                // The RPM image is active only on steps 3 and 5.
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
                // The engine-hours image is active only on steps 4 and 5.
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
        // The first slide shows for a full second before the first advance. Each later frame gets
        // the same second.
        delay(1000L)
        // With six slides the loop advances five times, one second apart. The timeline is slide 0
        // at 0 s, slide 5 at 5 s, step 2 at 6 s and step 5 at 9 s. A one-element array skips the
        // loop.
        while (currentSlideIndex.intValue < slides.size - 1) {
            currentSlideIndex.intValue = currentSlideIndex.intValue + 1
            delay(1000L)
        }
        // The slides go back to the first frame before the highlight phase and stay there, because
        // nothing advances the index again.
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

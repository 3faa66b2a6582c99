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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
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

// Fourth step screen: plays the rotation slides, then highlights the rotation,
// RPM and engine hours values one after another.
@Composable
private fun BasSensorSettingsManualRotationPerpendicularStep4View() {
    // The effect plays these in array order. Adding or removing a slide lengthens or shortens the
    // animation by one second each, and moves the later step changes by the same amount.
    val slides = intArrayOf(
        R.drawable.bas_manual_rotation_perpendicular_slide_3_1,
        R.drawable.bas_manual_rotation_perpendicular_slide_3_2,
        R.drawable.bas_manual_rotation_perpendicular_slide_3_3,
        R.drawable.bas_manual_rotation_perpendicular_slide_3_4,
        R.drawable.bas_manual_rotation_perpendicular_slide_3_5,
        R.drawable.bas_manual_rotation_perpendicular_slide_3_6
    )
    // Only the effect below changes this index, and it keeps it within 0..slides.size - 1.
    val slideIndex = remember { mutableIntStateOf(0) }
    // Step 1 means the slides are playing and the panel is hidden. Steps 2, 3 and 4 each highlight
    // one value: rotation, then RPM, then engine hours. Step 5 highlights all three.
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
            // The panel is faded with alpha rather than left out, so it still takes up its space
            // during step 1 and the slide below does not move when the panel appears. Step 1
            // matches no branch, so no instruction text is composed.
            when (step.intValue) {
                // Steps 2 to 4 show the same sentence with a different phrase in bold green,
                // matching the value image lit on that step. Step 5 shows the sentence with no
                // highlight.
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
                Image(
                    modifier = Modifier
                        .widthIn(max = 140.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop,
                    contentDescription = "Rotation",
                    painter = painterResource(
                        when {
                            // Each image switches to its active variant on its own step and on
                            // step 5, and stays on the inactive variant otherwise. The RPM and
                            // engine hours images below follow the same rule for steps 3 and 4.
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

        // This image sits outside the faded column, so the slides stay visible at every step,
        // including step 1 while the panel above is hidden.
        Image(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 10.dp),
            contentScale = ContentScale.Crop,
            contentDescription = "",
            painter = painterResource(slides[slideIndex.intValue]),
        )
    }

    // Keyed on Unit, so this timeline runs once each time the screen enters composition. Leaving
    // cancels it, and coming back restarts it from slide 0 and step 1, because the remembered
    // state is created anew as well.
    LaunchedEffect(Unit) {
        delay(1_000)

        // The loop stops at the last index, so slides[slideIndex] never goes out of range. With
        // six slides, the first advance comes at 1 s, index 5 is reached at 5 s, and the loop
        // exits at 6 s, so each slide is shown for one second.
        while (slideIndex.intValue < slides.size - 1) {
            slideIndex.intValue++
            delay(1_000)
        }

        // The slide image goes back to the first slide while the values are highlighted. Steps
        // then change at 6 s (2), 7 s (3), 8 s (4) and 9 s (5). Step 5 is never left, so the
        // screen rests with all three values highlighted.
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

/*
 * Shows a fixed instruction screen with a heading, a step badge and a rounded card, then plays a
 * short timed animation inside the card. Two remembered counters drive everything: slide picks the
 * drawable at the bottom of the card, and step picks the caption text and which of three indicator
 * images are drawn in their active variant. The single LaunchedEffect first runs through every
 * slide, resets to the first one, and then moves step from 2 to 5 at one-second intervals. After
 * that the screen stays in step 5, where all three indicators are active.
 */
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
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

/**
 * Takes no parameters and reports nothing back, so the animation is self-contained. The effect is
 * keyed on Unit, so it plays once each time this composable enters composition. Both counters use
 * remember, so removing the composable from composition and adding it again restarts the sequence
 * from slide 0 and step 1.
 */
@Composable
internal fun BasSensorSettingsManualRotationParallelStep4View() {
    // Index into slideImagesIds. The loop below keeps it in the range 0 to size - 1, so the lookup
    // at the image never goes out of bounds.
    var slide by remember { mutableIntStateOf(0) }
    // Animation phase from 1 to 5. Phase 1 shows no caption, phases 2 to 4 each highlight one
    // indicator, and phase 5 highlights all of them.
    var step  by remember { mutableIntStateOf(1) }

    // The order of this list is the playback order. Adding or removing entries changes how long
    // the slide phase runs, at one second per entry.
    val slideImagesIds = listOf(
        R.drawable.bas_manual_rotation_parallel_slide_3_1,
        R.drawable.bas_manual_rotation_parallel_slide_3_2,
        R.drawable.bas_manual_rotation_parallel_slide_3_3,
        R.drawable.bas_manual_rotation_parallel_slide_3_4,
        R.drawable.bas_manual_rotation_parallel_slide_3_5,
        R.drawable.bas_manual_rotation_parallel_slide_3_6
    )

    // Apart from corner radii, these sizes are also used for spacer heights, padding and gaps.
    // Changing one of them changes every place that uses it.
    val corner = 10.dp
    val padVer = 5.dp
    val sp15 = 15.dp
    val w140 = 140.dp

    Text(
        text = "Вращение\nпараллельно оси",
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 23.sp,
        modifier = Modifier.fillMaxWidth()
    )

    Spacer(Modifier.height(corner))

    // Clip comes before background so the fill takes the rounded shape. Padding comes after
    // background so the space around the digit is filled too.
    Text(
        text = "3",
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .clip(RoundedCornerShape(padVer))
            .background(colorResource(R.color.green))
            .padding(horizontal = 13.dp, vertical = padVer)
    )

    Spacer(Modifier.height(corner))

    // The first span uses the default style. The second span overrides the color and weight set on
    // the Text below, so only the second phrase is green and bold.
    val description = buildAnnotatedString {
        withStyle(SpanStyle()) { append("Сделать несколько оборотов цистерны ") }
        withStyle(SpanStyle(color = colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
            append("по часовой стрелке")
        }
    }

    Text(
        text = description,
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp,
        modifier = Modifier.fillMaxWidth()
    )

    Spacer(Modifier.height(sp15))

    // Clip is applied before background so the light fill follows the 15 dp rounded corners.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(sp15))
            .background(colorResource(R.color.primary_light)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(corner))

        // Hidden until the first step of the animation has passed
        Column(Modifier.heightIn(max = 170.dp).fillMaxHeight().alpha(if (step == 1) 0f else 1f)) {
            // No branch handles step 1, so no caption is composed in that phase. Each branch from
            // 2 to 4 builds the same sentence but moves the green bold span to the phrase that
            // belongs to the indicator lit in that step.
            when(step) {
                2 -> {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle()) {
                                append("Убедиться, что определилось ")
                            }
                            withStyle(style = SpanStyle(colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                                append("направление вращения")
                            }
                            withStyle(SpanStyle()) {
                                append(", начался подсчет оборотов и моточасов")
                            }
                        },
                        color = colorResource(R.color.text1),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = corner)
                    )
                }
                3 -> {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle()) {
                                append("Убедиться, что определилось направление вращения, ")
                            }
                            withStyle(style = SpanStyle(colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                                append("начался подсчет оборотов ")
                            }
                            withStyle(SpanStyle()) {
                                append("и моточасов")
                            }
                        },
                        color = colorResource(R.color.text1),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = corner)
                    )
                }
                4 -> {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle()) {
                                append("Убедиться, что определилось направление вращения, начался подсчет оборотов и ")
                            }
                            withStyle(style = SpanStyle(colorResource(R.color.green), fontWeight = FontWeight.Bold)) {
                                append("моточасов")
                            }
                        },
                        color = colorResource(R.color.text1),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = corner)
                    )
                }
                // In the final phase the sentence is plain, with no highlighted span, because
                // every indicator below is active at the same time.
                5 -> {
                    Text(
                        text = "Убедиться, что определилось направление вращения, начался подсчет оборотов и моточасов",
                        color = colorResource(R.color.text1),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = corner)
                    )
                }
            }

            Spacer(Modifier.height(padVer))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center
            ) {
                // Active in step 2 and again in step 5. In steps 3 and 4 the inactive variant is
                // drawn.
                val image = painterResource(if (step == 2 || step == 5) R.drawable.manual_rotation_right_value else R.drawable.manual_no_active_rotation_right_value)
                Image(
                    painter = image,
                    contentDescription = "Rotation",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .widthIn(max = w140)
                        .fillMaxWidth()
                )
            }

            Spacer(Modifier.height(padVer))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = corner),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center
            ) {
                // Active only in step 3 and step 5. This matches the highlighted phrase in the
                // step 3 caption.
                val image = painterResource(if (step == 3 || step == 5) R.drawable.manual_rpm_value else R.drawable.manual_no_active_rpm_value)
                Image(
                    painter = image,
                    contentDescription = "RPM",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .widthIn(max = w140)
                        .fillMaxWidth()
                )
                // The 5 dp gap separates the two side-by-side indicators. Each indicator is
                // limited to 140 dp but otherwise fills the row width.
                Spacer(Modifier.width(padVer))
                // Active only in step 4 and step 5, which completes the sequence of one indicator
                // per step.
                val image2 = painterResource(if (step == 4 || step == 5) R.drawable.manual_engine_hours_value else R.drawable.manual_no_active_engine_hours_value)
                Image(
                    painter = image2,
                    contentDescription = "Engine",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .widthIn(max = w140)
                        .fillMaxWidth()
                )
            }
            Spacer(Modifier.height(corner))
        }

        // The slide is chosen from the current slide index. During the step phase the index has
        // already been reset to 0, so the first slide stays on screen while the indicators change.
        val image = painterResource(slideImagesIds[slide])
        Image(
            painter = image,
            contentDescription = "",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = corner)
        )
    }

    // Play through the slides once, then highlight each indicator in turn
    LaunchedEffect(Unit) {
        // Slide 0 stays on screen for one second before the first change.
        delay(1000)
        // Each pass moves to the next slide and holds it for one second. With six slides this
        // makes five passes, so the slide phase lasts six seconds in total.
        while (slide < slideImagesIds.size - 1) {
            slide++
            delay(1000)
        }
        // Going back to the first slide happens in the same frame that step becomes 2, so the
        // caption appears as the slide resets.
        slide = 0

        // Steps 2, 3 and 4 each last one second. Step 5 is set last with no delay after it, so it
        // is the final state and stays until the composable leaves composition.
        step = 2
        delay(1000)
        step = 3
        delay(1000)
        step = 4
        delay(1000)
        step = 5
    }
}

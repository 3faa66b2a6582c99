/*
 * Draws a full-screen welcome overlay for the BAS sensor. A dimmed backdrop swallows taps, and a
 * centered rounded card holds a title, a scrollable step area, an optional "don't show again"
 * toggle and a Cancel/Back plus Next/Connect button pair. BasSensorWelcomeView keeps all of its
 * state locally (current step, step count, checkbox flag) and reports outward only through its
 * three callbacks. The step page comes from BasSensorWelcomeStep1View, which lists the sensor's
 * operating modes. Step and steps both start at 1 and nothing here raises steps, so that page is
 * the one shown and the buttons read Cancel and Connect. Two previews render the overlay at the
 * default size and at Pixel 2 size.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.welcome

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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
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

/**
 * Stateful overlay whose callbacks all default to no-ops, so it can be dropped into a preview with
 * no arguments. The caller is told about cancel, confirm and every checkbox toggle but never
 * supplies state back. Hiding the overlay after a callback is left to whoever hosts it.
 */
@Composable
fun BasSensorWelcomeView(
    onCancelClick: () -> Unit = {},
    onConfirmClick: () -> Unit = {},
    onDontShowAgainChangeEvent: (Boolean) -> Unit = {}
){
    // Local "don't show again" flag. It always starts false when the view enters composition,
    // whatever the caller stored earlier, because no parameter seeds it. Plain remember keeps it
    // across recompositions but not across a configuration change or leaving composition.
    val isDontShowAgainCheckbox = remember { mutableStateOf(false) }
    // One-based index of the page being shown. Moved by the Back and Next buttons and read by the
    // page switch and both button labels.
    val step = remember { mutableIntStateOf(1) }
    // Total page count. The buttons compare step against it: when they are equal, the forward
    // button confirms instead of advancing and the checkbox row appears. Nothing in this file
    // changes it from 1.
    val steps = remember { mutableIntStateOf(1) }

    // The 70% opaque primary color dims whatever screen sits behind while still letting it show
    // through.
    Column(
        modifier = Modifier
            .background(colorResource(R.color.primary).copy(alpha = 0.7f))
            .fillMaxSize()
            // Consume taps so they don't reach the content underneath
            .pointerInput(Unit) {
                // An empty onPress is enough: detectTapGestures still consumes the pointer events.
                // Without it, taps on the backdrop would fall through to the screen below.
                detectTapGestures(
                    onPress = {

                    }
                )
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Modifier order matters here. Clip comes before background, so the card's color is cut to
        // the 16dp rounded corners. Padding comes after background, so the color also fills the
        // padded margin. height(800.dp) is coerced into the parent's constraints, so on a screen
        // shorter than that the card just takes the full height available.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .widthIn(max = 350.dp)
                .height(800.dp)
                .fillMaxSize()
                .background(colorResource(R.color.primary))
                .padding(horizontal = 20.dp, vertical = 25.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A full-width Box lets the title be centered inside it, independent of the column's
            // own alignment.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Title reads "General information".
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = "Общие сведения",
                    color = colorResource(R.color.gray),
                    fontSize = 15.sp,
                )
            }
            Spacer(
                modifier = Modifier.height(10.dp)
            )
            // Everything below the title scrolls, including the checkbox row and the navigation
            // buttons, since this column only closes at the end of the card. On a short screen the
            // buttons may therefore need scrolling to reach.
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Page switch keyed on step. Only page 1 has content here, so any other step value
                // leaves this area empty while the buttons still render.
                if(step.intValue == 1)
                    BasSensorWelcomeStep1View()

            Spacer(
                modifier = Modifier.height(20.dp)
            )
            Spacer(
                modifier = Modifier.weight(1f)
            )

            // The "don't show again" row only appears on the last page. With a single page, that
            // means it shows from the start.
            if(step.intValue == steps.intValue) {
                // The weighted spacers on both sides split the spare width equally, which centers
                // the checkbox button in the row.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                    // The local flag is flipped first and the callback then receives the new
                    // value. Example: starting unchecked, one tap sets true and reports true, and
                    // a second tap reports false. The caller is notified on every toggle, not once
                    // at confirm.
                    Button(
                        onClick = {
                            isDontShowAgainCheckbox.value = !isDontShowAgainCheckbox.value
                            onDontShowAgainChangeEvent(isDontShowAgainCheckbox.value)
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent
                        )
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ){
                            // The checkbox is a pair of drawables swapped on the flag, not a
                            // Material Checkbox. The whole button, not just the image, acts as the
                            // hit target.
                            Image(
                                modifier = Modifier.size(13.dp),
                                painter =
                                    if(isDontShowAgainCheckbox.value)
                                        painterResource(R.drawable.checkbox_checked)
                                    else
                                        painterResource(R.drawable.checkbox_unchecked),
                                contentDescription = "don't show again checkbox",
                            )
                            Spacer(
                                modifier = Modifier.width(5.dp)
                            )
                            // Label reads "Don't show again". It switches from gray to the main
                            // text color while checked, giving a second cue besides the icon.
                            Text(
                                text = "Больше не показывать",
                                color =
                                    if(isDontShowAgainCheckbox.value)
                                        colorResource(R.color.text1)
                                    else
                                        colorResource(R.color.gray)
                                ,
                                fontSize = 12.sp,
                            )
                        }
                    }
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                }
                Spacer(
                    modifier = Modifier.height(10.dp)
                )
            }
            // Navigation row. Weighted spacers on the outer edges center the two buttons, with a
            // fixed 10dp gap between them.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                Spacer(
                    modifier = Modifier.weight(1f)
                )
                // On the first page this button cancels the whole overlay through onCancelClick
                // and returns, so step never drops below 1. On later pages it only goes back one
                // page, with no callback. Example: at step 2 a tap makes step 1, and the next tap
                // calls onCancelClick.
                Button(
                    onClick = {
                        if(step.intValue == 1) {
                            onCancelClick()
                            return@Button
                        }
                        step.intValue -= 1
                    },
                    modifier = Modifier
                        .widthIn(max = 150.dp)
                        .fillMaxWidth(),
                    shape = MaterialTheme.shapes.small,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    ),
                    contentPadding = PaddingValues(
                        horizontal = 10.dp,
                        vertical = 13.dp
                    )
                ) {
                    // The label follows the same step == 1 test as the click handler: "Cancel" on
                    // the first page, "Back" otherwise. Red text marks it as the dismissing
                    // action.
                    Text(
                        text = if (step.intValue == 1) "Отмена"
                        else "Назад",
                        color = Color.Red,
                        fontSize = 15.sp,
                    )
                }
                Spacer(
                    modifier = Modifier.width(10.dp)
                )
                // Mirrors the back button. It advances one page until step equals steps, then
                // calls onConfirmClick and returns, so step never passes steps. Example with steps
                // = 3: taps move step 1 to 2 to 3, and the third tap confirms. With the current
                // steps = 1, the first tap confirms right away.
                Button(
                    onClick = {
                        if(step.intValue == steps.intValue) {
                            onConfirmClick()
                            return@Button
                        }
                        step.intValue += 1
                    },
                    modifier = Modifier
                        .widthIn(max = 150.dp)
                        .fillMaxWidth(),
                    shape = MaterialTheme.shapes.small,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(R.color.green)
                    ),
                    contentPadding = PaddingValues(
                        horizontal = 10.dp,
                        vertical = 13.dp
                    )
                ) {
                    // Reads "Connect" on the last page and "Next" before it, using the same
                    // comparison as the click handler so the label always matches the action.
                    Text(
                        text = if (step.intValue == steps.intValue) "Подключиться"
                        else "Далее",
                        color = colorResource(R.color.text1),
                        fontSize = 15.sp,
                    )
                }
                Spacer(
                    modifier = Modifier.weight(1f)
                )

            }
            }
        }
    }
}

/**
 * Preview at the default size with the app theme and no-op callbacks, showing the first page with
 * its Cancel and Connect buttons.
 */
@Preview
@Composable
fun BasSensorWelcomeViewPreview() {
    ArnaviSensorConfiguratorTheme(

    ) {
        BasSensorWelcomeView()
    }
}

/**
 * Same overlay on the Pixel 2 device profile. It checks how the fixed-height card and the scroll
 * area behave on a smaller screen.
 */
@Preview(device = Devices.PIXEL_2)
@Composable
fun BasSensorWelcomeViewSmallPreview() {
    ArnaviSensorConfiguratorTheme(

    ) {
        BasSensorWelcomeView()
    }
}

/**
 * Has no container of its own. Its image, spacers and columns are emitted straight into the
 * caller's scrollable column, so they inherit that column's centered horizontal alignment and its
 * 300dp width cap.
 */
@Composable
private fun BasSensorWelcomeStep1View(){
    // Sensor picture, fixed at 120dp tall so its width follows the drawable's aspect ratio.
    Image(
        modifier = Modifier.height(120.dp),
        painter = painterResource(R.drawable.bas_sensor),
        contentDescription = "BAS Sensor",
    )
    Spacer(
        modifier = Modifier.height(10.dp)
    )
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A single Text with two spans. "Sensor " uses the text color and "BAS v6" uses green, so
        // the model name stands out without a separate composable.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = buildAnnotatedString {
                withStyle(style = SpanStyle(color = colorResource(R.color.text1))) {
                    append("Датчик ")
                }
                withStyle(style = SpanStyle(color = colorResource(R.color.green))) {
                    append("BAS v6")
                }
            },
            fontSize = 20.sp,
            textAlign = TextAlign.Center
        )
        Spacer(
            modifier = Modifier.height(5.dp)
        )
        // The subtitle says the device is universal, with several operating modes. The embedded
        // newline forces the break before the mode list.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = "Универсальное устрои\u0306ство,\nс несколькими режимами работы:",
            color = colorResource(R.color.text1),
            fontSize = 15.sp,
            fontWeight = FontWeight.Light,
            textAlign = TextAlign.Center
        )
    }
    Spacer(
        modifier = Modifier.height(20.dp)
    )
    // The mode list. Each of the seven rows below uses the same layout: spacer, 26dp icon, green
    // dot, bold green label, spacer, with 10dp between rows.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Weighted spacers are placed on both ends of the row to push the icon, dot and label
        // toward the middle. The label's fillMaxWidth also competes for the leftover width.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Spacer(
                modifier = Modifier.weight(1f)
            )
            Image(
                modifier = Modifier.size(26.dp),
                painter = painterResource(R.drawable.bas_manual_icon_store),
                contentDescription = "Store",
            )
            // A fixed 20dp slot centers the 5dp dot, which yields a constant gap between the icon
            // and its label.
            Row(
                modifier = Modifier.width(20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // colorResource is a composable call, and the onDraw lambda is not composable. So
                // the color is read here and captured by the draw block.
                val color = colorResource(R.color.green)
                androidx.compose.foundation.Canvas(
                    modifier = Modifier.size(5.dp),
                    onDraw = {
                        drawCircle(
                            color = color,
                            radius = size.height/2
                        )
                    }
                )
            }
            // "Warehouse" mode label.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = "Склад",
                color = colorResource(R.color.green),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(
            modifier = Modifier.height(10.dp)
        )
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Spacer(
                modifier = Modifier.weight(1f)
            )
            Image(
                modifier = Modifier.size(26.dp),
                painter = painterResource(R.drawable.bas_manual_icon_angle),
                contentDescription = "Angle",
            )
            Row(
                modifier = Modifier.width(20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                val color = colorResource(R.color.green)
                androidx.compose.foundation.Canvas(
                    modifier = Modifier.size(5.dp),
                    onDraw = {
                        drawCircle(
                            color = color,
                            radius = size.height/2
                        )
                    }
                )
            }
            // "Angle" mode label.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = "Угол",
                color = colorResource(R.color.green),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(
            modifier = Modifier.height(10.dp)
        )
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Spacer(
                modifier = Modifier.weight(1f)
            )
            Image(
                modifier = Modifier.size(26.dp),
                painter = painterResource(R.drawable.bas_manual_icon_bucket),
                contentDescription = "Bucket",
            )
            Row(
                modifier = Modifier.width(20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                val color = colorResource(R.color.green)
                androidx.compose.foundation.Canvas(
                    modifier = Modifier.size(5.dp),
                    onDraw = {
                        drawCircle(
                            color = color,
                            radius = size.height/2
                        )
                    }
                )
            }
            // "Bucket" mode label.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = "Ковш",
                color = colorResource(R.color.green),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(
            modifier = Modifier.height(10.dp)
        )
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Spacer(
                modifier = Modifier.weight(1f)
            )
            // This row reuses the bucket_1 drawable as its icon, with the content description and
            // label naming the blade mode.
            Image(
                modifier = Modifier.size(26.dp),
                painter = painterResource(R.drawable.bas_manual_icon_bucket_1),
                contentDescription = "Blade",
            )
            Row(
                modifier = Modifier.width(20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                val color = colorResource(R.color.green)
                androidx.compose.foundation.Canvas(
                    modifier = Modifier.size(5.dp),
                    onDraw = {
                        drawCircle(
                            color = color,
                            radius = size.height/2
                        )
                    }
                )
            }
            // "Blade" mode label.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = "Отвал",
                color = colorResource(R.color.green),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(
            modifier = Modifier.height(10.dp)
        )
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Spacer(
                modifier = Modifier.weight(1f)
            )
            Image(
                modifier = Modifier.size(26.dp),
                painter = painterResource(R.drawable.bas_manual_icon_rotation_left),
                contentDescription = "Rotation parallel to axis",
            )
            Row(
                modifier = Modifier.width(20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                val color = colorResource(R.color.green)
                androidx.compose.foundation.Canvas(
                    modifier = Modifier.size(5.dp),
                    onDraw = {
                        drawCircle(
                            color = color,
                            radius = size.height/2
                        )
                    }
                )
            }
            // "Rotation parallel to the axis" mode label.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = "Вращение параллельно оси",
                color = colorResource(R.color.green),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(
            modifier = Modifier.height(10.dp)
        )
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Spacer(
                modifier = Modifier.weight(1f)
            )
            Image(
                modifier = Modifier.size(26.dp),
                painter = painterResource(R.drawable.bas_manual_icon_rotation_right),
                contentDescription = "Rotation perpendicular to axis",
            )
            Row(
                modifier = Modifier.width(20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                val color = colorResource(R.color.green)
                androidx.compose.foundation.Canvas(
                    modifier = Modifier.size(5.dp),
                    onDraw = {
                        drawCircle(
                            color = color,
                            radius = size.height/2
                        )
                    }
                )
            }
            // "Rotation perpendicular to the axis" mode label.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = "Вращение перпендикулярно оси",
                color = colorResource(R.color.green),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(
            modifier = Modifier.height(10.dp)
        )
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Spacer(
                modifier = Modifier.weight(1f)
            )
            Image(
                modifier = Modifier.size(26.dp),
                painter = painterResource(R.drawable.bas_manual_icon_vibration),
                contentDescription = "Vibration",
            )
            Row(
                modifier = Modifier.width(20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                val color = colorResource(R.color.green)
                androidx.compose.foundation.Canvas(
                    modifier = Modifier.size(5.dp),
                    onDraw = {
                        drawCircle(
                            color = color,
                            radius = size.height/2
                        )
                    }
                )
            }
            // "Vibration" mode label, the last of the seven modes.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = "Вибрация",
                color = colorResource(R.color.green),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(
                modifier = Modifier.weight(1f)
            )
        }

        // A larger 40dp gap separates the mode list from the closing note.
        Spacer(
            modifier = Modifier.height(40.dp)
        )

        // The closing note says the sensor counts engine hours in every one of the listed modes.
        // It is centered across the full width, unlike the mode rows.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = "В каждом из режимов датчик подсчитывает моточасы",
            color = colorResource(R.color.green),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }

}

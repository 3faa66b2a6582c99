/*
 * Renders one compact card for a scanned sensor. The left column shows an icon and a text label
 * for the sensor's mode. The right column shows the address above a status row, and that row has
 * two layouts chosen by isMini. All values come in as parameters, and missing data falls back to
 * defaults, so the two previews can call it with no arguments.
 */
package com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.extension.ResponsiveTextView
import com.gardato.arnavisensorconfigurator.data.BasDeviceMiniData
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import java.util.Locale

/**
 * Default-width preview using all parameter defaults, so the mode label comes from the fallback
 * data object.
 */
@Preview(showBackground = true)
@Composable
fun BasSensorMiniViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorMiniView()
    }
}

/**
 * Same card at 320dp width, to check how the fixed 80dp column, the bold address and the 220dp
 * status row fit on a narrow screen.
 */
@Preview(showBackground = true, widthDp = 320)
@Composable
fun BasSensorMiniViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorMiniView()
    }
}


/**
 * Stateless card: every shown value is passed in. batValue is read as volts when isMini is false
 * and as a percentage when it is true.
 */
@Composable
fun BasSensorMiniView(
    address: String = "00:00:00:00:00:00",
    data: BasDeviceMiniData? = null,
    batValue: Double = 0.0,
    isMini: Boolean = false,
    fwValue: Double = 0.0,
    signalValue: Int = 0
) {
    // The local val shadows the parameter, so the body below never sees null and can read
    // data.mode directly.
    val data = data ?: BasDeviceMiniData(0)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(25.dp))
            .background(colorResource(R.color.primary_light))
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 80dp width keeps the address column starting at the same x position in every
        // card, whatever the mode label's length.
        Column(
            modifier = Modifier.width(80.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.bas_white),
                contentDescription = null,
                modifier = Modifier.size(35.dp)
            )
            Spacer(Modifier.size(10.dp))
            // Sensor operating mode label; unknown modes show the raw number
            ResponsiveTextView(
                text = when (data.mode) {
                    0 -> "склад"
                    32 -> "вибрация"
                    // Modes 4 and 5 share one label, so the card alone cannot tell them apart.
                    4, 5 -> "вращение"
                    6 -> "угол"
                    9 -> "ковш"
                    10 -> "отвал"
                    else -> data.mode.toString()
                },
                textAlign = TextAlign.Start,
                textStyle = TextStyle(
                    color = colorResource(R.color.text1),
                    fontSize = 14.sp,
                    lineHeight = 14.sp
                ),
                maxLines = 1
            )
        }
        Spacer(Modifier.size(5.dp))
        Column(
            horizontalAlignment = Alignment.Start
        ) {

            ResponsiveTextView(
                modifier = Modifier.padding(start = 7.dp),
                text = address,
                textStyle = TextStyle(
                    color = colorResource(R.color.text1),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(Modifier.size(10.dp))
            // The 220dp cap bounds the width that the weighted spacers share out, so the battery,
            // middle and signal groups stay close together on wide screens.
            Row(
                modifier = Modifier.widthIn(max = 220.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The full variant shows voltage and firmware; the mini variant shows a battery
                // percentage and a fixed "MINI" tag, and never displays fwValue.
                if (!isMini) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.battery_indicator),
                            contentDescription = null,
                            modifier = Modifier.size(25.dp)
                        )
                        Spacer(Modifier.size(1.dp))
                        // Locale.US forces a dot decimal separator whatever the device locale,
                        // e.g. batValue 3.64 gives "3.6V" rather than "3,6V".
                        Text(
                            text = String.format(Locale.US, "%.1f", batValue) + "V",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                    // Together with the spacer after the if/else, this weighted spacer splits the
                    // leftover row width equally between the two gaps.
                    Spacer(Modifier.weight(1f))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {

                        Text(
                            text = "FW " + String.format(Locale.US, "%.1f", fwValue),
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                } else {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.battery_indicator),
                            contentDescription = null,
                            modifier = Modifier.size(25.dp)
                        )
                        Spacer(Modifier.size(1.dp))
                        // No decimals here: Java's formatter rounds half up, so 87.5 shows as
                        // "88%" and 87.4 as "87%".
                        Text(
                            text = String.format(Locale.US, "%.0f", batValue) + "%",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                    Spacer(Modifier.weight(1f))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = "MINI",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                }
                // This spacer sits outside the if/else, so it applies in both variants and keeps
                // the signal group at the right edge.
                Spacer(Modifier.weight(1f))
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(UtilsService.getSigIconByValue(signalValue)),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp)
                    )
                    Spacer(Modifier.size(3.dp))
                    // The raw integer is printed with no conversion, e.g. -70 gives "-70dB"; the
                    // default 0 shows "0dB".
                    Text(
                        text = "${signalValue}dB",
                        color = colorResource(R.color.text1),
                        fontSize = 15.sp
                    )
                }
            }
        }
    }

}

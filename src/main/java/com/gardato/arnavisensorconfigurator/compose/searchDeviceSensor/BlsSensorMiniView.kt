/*
 * Draws one rounded card for a sensor: a fuel-level icon column on the left, and on the right the
 * device address above a status row with battery, firmware or a MINI tag, and signal strength. The
 * isMini flag chooses between two layouts. The full layout adds the level reading under the icon,
 * shows battery in volts and shows firmware. The mini layout drops the level and shows battery as
 * a whole-number percent with a MINI tag. Every value arrives as a parameter and no state is kept,
 * so the card redraws from whatever the caller passes.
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.extension.ResponsiveTextView
import com.gardato.arnavisensorconfigurator.data.BlsDeviceMiniData
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

import java.util.Locale

/**
 * Each parameter has a default, so the card can be called with no arguments at all. fwValue only
 * appears in the full layout; in the mini layout it is accepted but ignored.
 */
@Composable
fun BlsSensorMiniView(
    address: String = "00:00:00:00:00:00",
    data: BlsDeviceMiniData? = null,
    batValue: Double = 0.0,
    isMini: Boolean = false,
    fwValue: Double = 0.0,
    signalValue: Int = 0
) {
    // A null data falls back to BlsDeviceMiniData(0.0), so the level text below reads
    // blsDeviceMiniData.value without a null check.
    val blsDeviceMiniData = data ?: BlsDeviceMiniData(0.0)
    // The modifier order matters: clip comes before background so the fill follows the 25dp
    // corners, and padding comes last so the content sits 15dp inside the coloured area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(25.dp))
            .background(colorResource(id = R.color.primary_light))
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // The fixed 80dp width keeps this column the same size whether it shows only the icon or
        // the icon plus a reading such as "23.7 %".
        Column(
            modifier = Modifier.width(80.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.fuel_indicator),
                contentDescription = null,
                modifier = Modifier.size(35.dp)
            )
            // The level reading exists only in the full layout. Locale.US forces a decimal point
            // on every device locale, so 23.7 is formatted as "23.7 %" and never "23,7 %".
            if (!isMini) {
                Spacer(modifier = Modifier.size(10.dp))
                // A negative level means the sensor reported an error
                Text(
                    text = if (blsDeviceMiniData.value < 0) "ошибка" else String.format(
                        Locale.US,
                        "%.1f",
                        blsDeviceMiniData.value
                    ) + " %",
                    color = colorResource(id = R.color.text1),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(modifier = Modifier.size(5.dp))
        Column(horizontalAlignment = Alignment.Start) {
            // The address is the only text here drawn through ResponsiveTextView; every other
            // label is a plain Text.
            ResponsiveTextView(
                modifier = Modifier.padding(start = 7.dp),
                text = address,
                textStyle = TextStyle(
                    color = colorResource(id = R.color.text1),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(modifier = Modifier.size(10.dp))
            // This row is capped at 220dp, and the weighted spacers inside it share only the width
            // left under that cap.
            Row(
                modifier = Modifier.widthIn(max = 220.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (!isMini) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(
                            painter = painterResource(id = R.drawable.battery_indicator),
                            contentDescription = null,
                            modifier = Modifier.size(25.dp)
                        )
                        Spacer(modifier = Modifier.size(1.dp))
                        // In the full layout the battery is shown in volts with one decimal, so
                        // 3.91 becomes "3.9V".
                        Text(
                            text = String.format(
                                Locale.US,
                                "%.1f",
                                batValue
                            ) + "V",
                            color = colorResource(id = R.color.text1),
                            fontSize = 15.sp
                        )
                    }

                    // This spacer and the one after the if/else both have weight 1f, so they split
                    // the free width equally. That spreads the battery, the middle label and the
                    // signal group across the row.
                    Spacer(modifier = Modifier.weight(1f))

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "FW ${String.format(Locale.US, "%.1f", fwValue)}",
                            color = colorResource(id = R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                } else {

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(
                            painter = painterResource(id = R.drawable.battery_indicator),
                            contentDescription = null,
                            modifier = Modifier.size(25.dp)
                        )
                        Spacer(modifier = Modifier.size(1.dp))
                        // In the mini layout batValue is read as a percent and rounded to a whole
                        // number, so 82.1 becomes "82%".
                        Text(
                            text = String.format(
                                Locale.US,
                                "%.0f",
                                batValue
                            ) + "%",
                            color = colorResource(id = R.color.text1),
                            fontSize = 15.sp
                        )
                    }

                    Spacer(modifier = Modifier.weight(1f))

                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "MINI",
                            color = colorResource(id = R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                }

                // This spacer is shared by both branches of the if/else, so the signal group
                // always ends up at the right of the row.
                Spacer(modifier = Modifier.weight(1f))

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The signal icon's drawable id comes from UtilsService.getSigIconByValue,
                    // chosen from the same signalValue that the text beside it prints.
                    Image(
                        painter = painterResource(
                            id = UtilsService.getSigIconByValue(signalValue)
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp)
                    )
                    Spacer(modifier = Modifier.size(3.dp))
                    // The signal value is printed as given, with no formatting, so -65 becomes
                    // "-65dB".
                    Text(
                        text = "${signalValue}dB",
                        color = colorResource(id = R.color.text1),
                        fontSize = 15.sp
                    )
                }
            }
        }

    }
}

/**
 * This preview shows the full layout with a 23.7 level reading, "3.9V" for the battery and "FW
 * 3.6".
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 120, name = "БЛС + (область)")
@Composable
fun BlsSensorMiniViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BlsSensorMiniView(
            address = "54:48:D7:15:14:8A",
            data = BlsDeviceMiniData(23.7,),
            batValue = 3.91,
            isMini = false,
            fwValue = 3.6,
            signalValue = -65
        )
    }
}

/**
 * This preview shows the mini layout: there is no level reading, the battery 82.1 appears as
 * "82%", and MINI replaces the firmware text.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 120, name = "БЛС MINI (сектор)")
@Composable
fun BlsSensorMiniViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BlsSensorMiniView(
            address = "54:48:D7:15:14:8A",
            data = BlsDeviceMiniData(12.3,),
            batValue = 82.1,
            isMini = true,
            fwValue = 1.1,
            signalValue = -78
        )
    }
}

/*
 * Renders one card for a found sensor. A fixed-width left column holds a thermometer icon and the
 * temperature. A right column holds the device address above a status row. That row shows the
 * battery, then either the firmware version or a "MINI" label depending on isMini, then a signal
 * icon and value. The card holds no state, so it redraws whenever the caller passes new readings,
 * and two previews show it in the mini layout.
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
import com.gardato.arnavisensorconfigurator.data.BtsDeviceMiniData
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

import java.util.Locale

/**
 * Every parameter has a default, so a caller can pass only what it has, and a null data argument
 * still produces a complete card.
 */
@Composable
fun BtsSensorMiniView(
    address: String = "00:00:00:00:00:00",
    data: BtsDeviceMiniData? = null,
    batValue: Double = 0.0,
    isMini: Boolean = false,
    fwValue: Double = 0.0,
    signalValue: Int = 0
) {
    // Swaps null for a zero reading so the temperature text never has to handle null; for example,
    // data = null renders "0.0 °C".
    val temperatureData = data ?: BtsDeviceMiniData(0.0)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(25.dp))
            .background(colorResource(id = R.color.primary_light))
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 80 dp width keeps the address column at the same horizontal position on every
        // card, whether the temperature reads "5.0 °C" or "-12.5 °C".
        Column(
            modifier = Modifier.width(80.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Thermometer icon
            Image(
                painter = painterResource(id = R.drawable.thermometer_white),
                contentDescription = null,
                modifier = Modifier.size(35.dp)
            )
            Spacer(modifier = Modifier.size(10.dp))

            // Temperature text
            Text(
                text = "${String.format(Locale.US, "%.1f", temperatureData.value)} °C",
                color = colorResource(id = R.color.text1),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.size(5.dp))
        // Start alignment makes the address and the status row below it begin at the same left
        // edge.
        Column(horizontalAlignment = Alignment.Start) {
            // Device address
            ResponsiveTextView(
                text = address,
                textStyle = TextStyle(colorResource(id = R.color.text1), 22.sp, fontWeight = FontWeight.Bold),
                modifier = Modifier.padding(start = 7.dp)
            )

            Spacer(modifier = Modifier.size(10.dp))

            // Capping the width at 220 dp limits how far the weighted spacers below can push the
            // signal group apart on wide screens.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier
                .widthIn(max = 220.dp)) {
                // Non-mini devices show the battery in volts with one decimal plus the firmware
                // version. Mini devices show the battery as a whole percentage plus a "MINI"
                // label, so fwValue is never displayed for them.
                if (!isMini) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(
                            painter = painterResource(id = R.drawable.battery_indicator),
                            contentDescription = null,
                            modifier = Modifier.size(25.dp)
                        )
                        Spacer(modifier = Modifier.size(1.dp))
                        // Locale.US forces a dot as the decimal separator whatever the device
                        // locale is, so 3.0 always renders as "3.0V" and never "3,0V".
                        Text(
                            text = "${String.format(Locale.US, "%.1f", batValue)}V",
                            color = colorResource(id = R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                    // This weight and the one after the branch split the row's leftover width
                    // equally, which spaces the three groups evenly.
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
                        // "%.0f" rounds to a whole number using Java's half-up formatting, so a
                        // batValue of 55.5 becomes "56%".
                        Text(
                            text = "${String.format(Locale.US, "%.0f", batValue)}%",
                            color = colorResource(id = R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                    Spacer(modifier = Modifier.weight(1f))
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                        Text(
                            text = "MINI",
                            color = colorResource(id = R.color.text1),
                            fontSize = 15.sp
                        )
                    }
                }
                // Shared by both branches, so the signal group always sits at the right end of the
                // status row.
                Spacer(modifier = Modifier.weight(1f))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The icon resource id is chosen by UtilsService.getSigIconByValue from
                    // signalValue. The text beside it shows the raw integer, for example 25
                    // renders as "25dB".
                    Image(
                        painter = painterResource(id = UtilsService.getSigIconByValue(signalValue)),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp)
                    )
                    Spacer(modifier = Modifier.size(3.dp))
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
 * Mini layout with batValue 2.5, which is formatted as a percentage and renders as "3%".
 */
@Preview
@Composable
fun BtsSensorMiniViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorMiniView(
            address = "00:11:22:33:44:55",
            data = BtsDeviceMiniData(value = 36.6),
            batValue = 2.5,
            isMini = true,
            fwValue = 1.2,
            signalValue = 25,
        )
    }
}

/**
 * Same mini layout with a percentage-scale battery value: 55.5 renders as "56%" next to the "MINI"
 * label.
 */
@Preview
@Composable
fun BtsSensorMiniViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorMiniView(
            address = "00:11:22:33:44:55",
            data = BtsDeviceMiniData(value = 36.6),
            batValue = 55.5,
            isMini = true,
            fwValue = 1.2,
            signalValue = 25,
        )
    }
}

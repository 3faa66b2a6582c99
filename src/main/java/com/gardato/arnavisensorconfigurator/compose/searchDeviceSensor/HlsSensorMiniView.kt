/*
 * Draws a compact card for one HLS sensor: a rounded, tinted row with a fuel icon column on the
 * left, and on the right the device address above a status line showing battery voltage, then
 * firmware or a MINI tag, then signal strength. All values arrive as parameters, so the composable
 * keeps no state and redraws from whatever the caller passes on each recomposition. The isMini
 * flag picks the layout: it hides the fuel percentage and puts a MINI label where the firmware
 * text would be. Two previews render the card in each mode inside the app theme.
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
import com.gardato.arnavisensorconfigurator.data.HlsDeviceMiniData
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

import java.util.Locale

/**
 * Every parameter has a default, so callers such as the previews pass only what they have; a null
 * data is read as a fuel value of 0.0.
 */
@Composable
fun HlsSensorMiniView(
    address: String = "00:00:00:00:00:00",
    data: HlsDeviceMiniData? = null,
    batValue:Double=0.0,
    isMini: Boolean=false,
    fwValue: Double=0.0,
    signalValue: Int=0
) {
    // clip comes before background so the colour is painted only inside the rounded shape, and
    // padding comes last so the content is inset within the coloured area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(25.dp))
            .background(colorResource(R.color.primary_light))
            .padding(15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 80dp width keeps the address column at the same horizontal position however
        // long the percentage text is.
        Column(
            modifier = Modifier.width(80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.fuel_indicator),
                contentDescription = null,
                modifier = Modifier.size(35.dp)
            )
            // In mini mode this column shows only the icon.
            if(!isMini){
                Spacer(Modifier.size(10.dp))
                // Negative values show the error word instead of a number, e.g. -1.0 gives the
                // error text, 42.37 gives "42.4 %" and null data gives "0.0 %"; Locale.US keeps a
                // dot as the decimal separator on every device locale.
                Text(
                    text =if ((data?.value ?: 0.0) < 0.0)  {"ошибка"} else {String.format(Locale.US,"%.1f",(data?.value ?: 0.0)) + " %" },
                    color = colorResource(R.color.text1),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

        }
        Spacer(Modifier.size(5.dp))
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The address is passed to ResponsiveTextView as given, with no formatting.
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
            // The status line is capped at 220dp; the weighted spacers inside it share whatever
            // width the three groups leave over equally.
            Row(
                modifier = Modifier.widthIn(max = 220.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Full mode shows battery, then firmware; the else branch keeps the same battery
                // group but shows MINI instead of firmware.
                if(!isMini) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.battery_indicator),
                            contentDescription = null,
                            modifier = Modifier.size(25.dp)
                        )
                        Spacer(Modifier.size(1.dp))
                        // Voltage is rounded to one decimal with a bare V suffix, e.g. 3.62
                        // becomes "3.6V".
                        Text(
                            text = String.format(
                                Locale.US,
                                "%.1f",
                                batValue
                            ) + "V",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp,
                        )
                    }
                    // weight(1f) lets this spacer grow to push the firmware group away from the
                    // battery group.
                    Spacer(Modifier.weight(1f))
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Firmware is formatted as a one-decimal number, e.g. 1.2 becomes "FW
                        // 1.2", so a version such as 1.25 loses its last digit.
                        Text(
                            text = "FW ${String.format(Locale.US,"%.1f",(fwValue))}",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp,
                        )
                    }
                }
                else{
                    // Same battery group as in full mode, with the same rounding.
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.battery_indicator),
                            contentDescription = null,
                            modifier = Modifier.size(25.dp)
                        )
                        Spacer(Modifier.size(1.dp))
                        Text(
                            text = String.format(
                                Locale.US,
                                "%.1f",
                                batValue
                            ) + "V",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp,
                        )
                    }
                    Spacer(Modifier.weight(1f))
                    // Takes the firmware group's slot in mini mode.
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "MINI",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp,
                        )
                    }
                }
                // Present in both modes, so the signal group always sits at the right end of the
                // status line.
                Spacer(Modifier.weight(1f))
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The drawable id is chosen by UtilsService.getSigIconByValue from the raw
                    // signal value.
                    Image(
                        painter = painterResource(id = UtilsService.getSigIconByValue(signalValue)),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp)
                    )
                    Spacer(Modifier.size(3.dp))
                    // The integer is printed unchanged with a dB suffix, e.g. -67 becomes "-67dB".
                    Text(
                        text = "${signalValue}dB",
                        color = colorResource(R.color.text1),
                        fontSize = 15.sp,
                    )
                }
            }
        }
    }
}

/**
 * Preview of the mini layout.
 */
@Preview
@Composable
fun HlsSensorMiniViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // With isMini true, the percentage and firmware are hidden and MINI is shown; the defaults
        // give "0.0V" and "0dB".
        HlsSensorMiniView(data = HlsDeviceMiniData(0.0), address ="00:11:22:33:44:55", isMini = true,)
    }
}
/**
 * Preview of the full layout.
 */
@Preview
@Composable
fun HlsSensorMiniViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        // With isMini false and a value of 0.0, the card shows "0.0 %", "0.0V", "FW 0.0" and "0dB"
        // from the defaults.
        HlsSensorMiniView(data = HlsDeviceMiniData(0.0), address ="00:11:22:33:44:55", isMini = false)
    }
}

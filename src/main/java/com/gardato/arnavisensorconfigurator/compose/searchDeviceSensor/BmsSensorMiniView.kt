/*
 * Draws a rounded summary card for one BMS sensor from its parameters alone, with no state of its
 * own. A fixed left column shows an icon and the sensor id taken from data. The right column shows
 * the address and then a row of battery voltage, either the firmware version or a MINI label, and
 * signal strength. Two previews render the card inside the app theme.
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
import com.gardato.arnavisensorconfigurator.data.BmsDeviceMiniData
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

import java.util.Locale

@Composable
fun BmsSensorMiniView(
    address: String = "00:00:00:00:00:00",
    data: BmsDeviceMiniData? = null,
    batValue: Double = 0.0,
    isMini: Boolean = false,
    fwValue: Double = 0.0,
    signalValue: Int = 0
) {
    // A null data falls back to BmsDeviceMiniData(0), so the code below can read device.sensorId
    // without null checks.
    val device = data ?: BmsDeviceMiniData(0);
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(25.dp))
            .background(colorResource(R.color.primary_light))
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 80dp width keeps the icon and id column the same size on every card, whatever
        // the id text is.
        Column (modifier = Modifier.width(80.dp), horizontalAlignment = Alignment.CenterHorizontally){
            Image(
                painter = painterResource(R.drawable.bms_icon),
                contentDescription = null,
                modifier = Modifier.size(35.dp)
            )
            Spacer(modifier = Modifier.size(10.dp))
            // Ids of zero or below show "unknown". Positive ids are zero-padded to six digits, so
            // 1234 becomes "id 001234". Locale.US keeps the digits plain whatever the device
            // locale is.
            val sensorText = if(device.sensorId <= 0)
                "unknown"
            else
                String.format(Locale.US,"id %06d", device.sensorId)

            Text(
                text = sensorText,
                color = colorResource(R.color.text1),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.size(5.dp))
        Column (
            horizontalAlignment = Alignment.Start
        ){
            // The address is passed through unchanged, so the "00:00:00:00:00:00" default appears
            // whenever the caller gives no address.
            ResponsiveTextView(
                modifier = Modifier.padding(start = 7.dp),
                text = address,
                textStyle = TextStyle(
                    color = colorResource(R.color.text1),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(modifier = Modifier.size(10.dp))
            // The row is capped at 220dp, so the weighted spacers below can only share the space
            // left under that cap.
            Row (modifier = Modifier.widthIn(max = 220.dp), verticalAlignment = Alignment.CenterVertically){
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ){
                    Image(
                        painter = painterResource(R.drawable.battery_indicator),
                        contentDescription = null,
                        modifier = Modifier.size(25.dp)
                    )
                    Spacer(modifier = Modifier.size(1.dp))
                    // The voltage is formatted with one decimal and a dot separator: 12.34 shows
                    // as "12.3V".
                    Text(
                        text = String.format(Locale.US,"%.1f",batValue)+"V",
                        color = colorResource(R.color.text1),
                        fontSize = 15.sp)
                }

                // This spacer and the one at 124 are both weighted 1f with fill set, so they split
                // the leftover width equally. That centres the FW or MINI label between the
                // battery group and the signal group.
                Spacer(modifier = Modifier.weight(1f, true))
                // When isMini is true, the label "MINI" replaces the firmware text and fwValue is
                // not shown. For example, fwValue 2.05 would otherwise show as "FW 2.0" or "FW
                // 2.1", depending on how the double is stored.
                if(!isMini)
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ){
                    Text(
                        text = "FW "+ String.format(Locale.US,"%.1f",fwValue),
                        color = colorResource(R.color.text1),
                        fontSize = 15.sp)
                }else{
                    Row (
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                        ){
                        Text(
                            text = "MINI",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp)
                    }
                }
                Spacer(modifier = Modifier.weight(1f, true))
                Row (
                    verticalAlignment = Alignment.CenterVertically){
                    // getSigIconByValue must return a drawable resource id, because
                    // painterResource takes its result directly.
                    Image(
                        painter = painterResource(UtilsService.getSigIconByValue(signalValue)),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp)
                    )
                    Spacer(modifier = Modifier.size(3.dp))
                    // The raw integer is shown with a "dB" suffix, so -70 shows as "-70dB".
                    Text(
                        text = signalValue.toString() + "dB",
                        color = colorResource(R.color.text1),
                        fontSize = 15.sp
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun BmsSensorMiniViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // Called with every default, so the card shows the default address, "0.0V", "FW 0.0" and
        // "0dB".
        BmsSensorMiniView();
    }
}

@Preview
@Composable
fun BmsSensorMiniViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        // Also uses every default, so it renders the same card as the preview above rather than
        // the MINI variant.
        BmsSensorMiniView();
    }
}

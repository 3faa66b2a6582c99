/*
 * Draws a rounded card summarising one BGS device: a fixed-width icon column on the left, then the
 * device address above a row with battery percentage, a "BGS" label and signal strength.
 * Everything shown comes from the parameters, and the composable keeps no remembered state, so the
 * caller must pass new values for the card to change. Two previews render it inside the app theme,
 * using the default arguments.
 */
package com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import com.gardato.arnavisensorconfigurator.data.BgsDeviceMiniData
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

import java.util.Locale

/**
 * Battery arrives as a Double and is shown rounded to a whole percent, while signal arrives as an
 * integer shown in dB next to a matching icon.
 */
@Composable
fun BgsSensorMiniView(
    address: String = "00:00:00:00:00:00",
    data: BgsDeviceMiniData? = null,
    batValue: Double = 0.0,
    isMini: Boolean = false,
    fwValue: Double = 0.0,
    signalValue: Int = 0
) {
    var innerData: BgsDeviceMiniData? = data

    if (data == null) {
        innerData = BgsDeviceMiniData(0.0, 0.0)
    }

    // Modifier order matters here: clip comes before background so the fill follows the 25dp
    // corners, and padding comes after background so the 15dp inset stays inside the coloured
    // area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(25.dp))
            .background(colorResource(R.color.primary_light))
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
       // The fixed 80dp width keeps the text column at the same horizontal offset whatever icon is
       // drawn.
       Column(
           modifier = Modifier.width(80.dp),
           horizontalAlignment = Alignment.CenterHorizontally,

       ) {
           Image(
               painter = painterResource(id = R.drawable.bgs_icon),
               contentDescription = null,
               modifier = Modifier.size(50.dp)
           )
       }
        Spacer(modifier = Modifier.size(5.dp))
        Column {

            ResponsiveTextView(
                modifier = Modifier.padding(start = 7.dp),
                text = address, textStyle = TextStyle(
                    color = colorResource(R.color.text1),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(modifier = Modifier.size(10.dp))
            // The row is capped at 220dp, and the two equal-weight spacers split the leftover
            // width evenly, placing the "BGS" label midway between the battery and signal groups.
            Row(
                modifier = Modifier.widthIn(max = 220.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    modifier = Modifier.size(25.dp),
                    painter = painterResource(id = R.drawable.battery_indicator),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.size(1.dp))
                // Locale.US keeps the decimal formatting the same on every device locale, and
                // "%.0f" rounds to an integer, so 87.6 becomes "88%" and the default 0.0 becomes
                // "0%".
                Text(
                    text = String.format(Locale.US, "%.0f", batValue) + "%",
                    color = colorResource(R.color.text1),
                    fontSize = 15.sp
                )
                Spacer(modifier = Modifier.weight(1f))
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "BGS",
                        color = colorResource(R.color.text1),
                        fontSize = 15.sp
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The drawable id is picked by UtilsService.getSigIconByValue from the same
                    // signalValue printed beside it, so the icon and the number always come from
                    // one value.
                    Image(
                        modifier = Modifier.size(15.dp),
                        painter = painterResource(
                            id = UtilsService.getSigIconByValue(signalValue)
                        ),
                        contentDescription = null
                    )
                    Spacer(modifier = Modifier.size(3.dp))
                    // The raw integer is printed with a "dB" suffix, so a value of -70 shows as
                    // "-70dB".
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

/**
 * showSystemUi draws the card inside a full device frame, and with every argument at its default
 * the preview shows 0% battery and 0dB signal.
 */
@Preview(showSystemUi = true)
@Composable
fun BgsSensorMiniViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BgsSensorMiniView()
    }
}

/**
 * This preview differs from the one above only in passing isMini = true and in omitting the system
 * UI frame.
 */
@Preview
@Composable
fun BgsSensorMiniViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BgsSensorMiniView(isMini = true)
    }
}

/*
 * Draws a compact rounded card for one sensor, with a fixed-width icon column on the left and, on
 * the right, the device address above a status line of battery voltage, firmware number and signal
 * strength. Every input is a parameter with a default, so the composable can be called with no
 * arguments, as both previews do. The locked or unlocked circuit image is chosen from the single
 * boolean in the data model. The signal icon is looked up by UtilsService from the raw signal
 * value.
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
import com.gardato.arnavisensorconfigurator.data.BrsDeviceMiniData
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import java.util.Locale

@Composable
fun BrsSensorMiniView(
    address: String = "00:00:00:00:00:00",
    data: BrsDeviceMiniData? = null,
    batValue: Double = 0.0,
    fwValue: Double = 0.0,
    signalValue: Int = 0
) {

    // A null data falls back to a model built with false, so the card then shows the unlocked
    // circuit image.
    val dataModel = data ?: BrsDeviceMiniData(false)

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(25.dp))
            .background(colorResource(id = R.color.primary_light))
            .padding(15.dp)
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.width(80.dp)
        ) {

            Image(
                painter = painterResource(id = R.drawable.indicator_relay),
                contentDescription = null,
                modifier = Modifier.size(40.dp)
            )

            Spacer(modifier = Modifier.size(10.dp))

            Image(
                painter = painterResource(
                    id = if (dataModel.value) R.drawable.indicator_circuit_locked_white else R.drawable.indicator_circuit_unlocked_white
                ),
                contentDescription = null,
                modifier = Modifier.width(55.dp)
            )

        }

        Spacer(modifier = Modifier.size(5.dp))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth()
        ) {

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

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .widthIn(max = 220.dp)
            ) {

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Image(
                        painter = painterResource(id = R.drawable.battery_indicator),
                        contentDescription = null,
                        modifier = Modifier.size(25.dp)
                    )

                    Spacer(modifier = Modifier.size(1.dp))

                    Text(
                        text = String.format(Locale.US, "%.1f", batValue) + "V",
                        color = colorResource(id = R.color.text1),
                        fontSize = 15.sp
                    )

                }

                // This spacer and the one after the firmware group both have weight 1f, so they
                // share the leftover width equally and leave equal gaps on either side of the
                // firmware text.
                Spacer(modifier = Modifier.weight(1f))

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Text(
                        text = "FW ${String.format(Locale.US, "%.1f", fwValue)}",
                        color = colorResource(id = R.color.text1),
                        fontSize = 15.sp
                    )


                }

                Spacer(modifier = Modifier.weight(1f))

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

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

@Preview
@Composable
fun BrsSensorMiniViewPreview() {

    ArnaviSensorConfiguratorTheme {
        BrsSensorMiniView()
    }

}

/**
 * A fixed 200 by 100 dp frame shows how the card lays out when there is less room than the 80 dp
 * column and the status line need.
 */
@Preview(
    name = "Small Preview",
    widthDp = 200,
    heightDp = 100,
    showBackground = true,
)
@Composable
fun BrsSensorMiniViewSmallPreview() {

    ArnaviSensorConfiguratorTheme {
        BrsSensorMiniView()
    }

}

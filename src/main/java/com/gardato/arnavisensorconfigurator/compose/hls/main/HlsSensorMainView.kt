/*
 * Draws the current-data screen of an HLS sensor from the sharedUiState flow of
 * HlsSharedViewModel. The flow is read through a property delegate, so every access, including
 * those inside click lambdas, sees the latest value. The Scaffold carries a back button and the
 * navigation bar. Its scrolling body turns connectionState into a status line, shows the MAC row
 * that copies to the clipboard with a toast, fills the tank from fuelValueHeight, and lists
 * temperature, battery and signal through DataRow. A Box lays the connection overlay over
 * everything while connectionState is CONNECTING. Navigation leaves only through the four
 * callbacks, and the screen holds no state of its own beyond its scroll position.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.hls.navigationBar.HlsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.wave.WaveView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import java.util.Locale

// Current data of an HLS sensor: status, MAC (tap copies it), fuel level with the tank fill,
// temperature, battery and signal.
@Composable
fun HlsSensorMainView(
    viewModel: HlsSharedViewModel,
    onBackClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onTableClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
) {
    // The by delegate reads State.value at each use, so the click handler below copies the address
    // current at tap time, not the one from the last composition.
    val sharedUiState by viewModel.sharedUiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // The overlay declared after the Scaffold is drawn on top because Box children are drawn in
    // order.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp),
                ) {
                    // A transparent container and zero content padding leave just the black back
                    // icon inside the 50 by 40 dp touch target.
                    Button(
                        onClick = { onBackClick() },
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.icon_back),
                            contentDescription = "Back",
                            tint = Color.Black,
                        )
                    }
                    Text(
                        modifier = Modifier.align(Alignment.Center),
                        text = "ТЕКУЩИЕ ДАННЫЕ",
                        color = Color.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                HlsSensorNavigationBarView(
                    0,
                    onSettingsClick = onSettingsClick,
                    onTableClick = onTableClick,
                    onServiceClick = onServiceClick
                )
            }
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The outer column applies padding before verticalScroll, so the whole padded area
                // scrolls. This inner column caps content at 500 dp and is centred by the outer
                // column's horizontal alignment.
                Column(
                    modifier = Modifier
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(25.dp))
                    // The texts read stabilization, calibration required (for NEED_STABILIZATION),
                    // sensor error, connection error and connected. Any other state, CONNECTING
                    // included, reads as connecting.
                    Text(
                        text = when (sharedUiState.connectionState) {
                            BleDeviceConnectionState.STABILIZATION -> "СТАБИЛИЗАЦИЯ"
                            BleDeviceConnectionState.NEED_STABILIZATION -> "ТРЕБУЕТСЯ КАЛИБРОВКА"
                            BleDeviceConnectionState.DEVICE_ERROR -> "ОШИБКА ДАТЧИКА"
                            BleDeviceConnectionState.CONNECTION_ERROR -> "ОШИБКА ПОДКЛЮЧЕНИЯ"
                            BleDeviceConnectionState.CONNECTED -> "ПОДКЛЮЧЕНО"
                            else -> "ПОДКЛЮЧЕНИЕ"
                        },
                        color = colorResource(R.color.text1),
                        fontSize = 18.sp,
                    )
                    Spacer(modifier = Modifier.height(15.dp))
                    // Tapping the address copies it without colons
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.clickable {
                            // The clipboard is looked up at tap time, not during composition.
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // The clip is labelled MAC адрес. Every colon is removed, so a
                            // colon-separated address is copied as one unbroken string while the
                            // row still displays it with colons.
                            clipboard.setPrimaryClip(
                                ClipData.newPlainText("MAC адрес", sharedUiState.sensorAddress.replace(":", ""))
                            )
                            // The short toast confirms the copy right after the clip is set.
                            Toast.makeText(context, "MAC адрес скопирован", Toast.LENGTH_SHORT).show()
                        }
                    ) {
                        Text("MAC ${sharedUiState.sensorAddress}", color = colorResource(R.color.text1))
                        Spacer(modifier = Modifier.width(10.dp))
                        Image(painterResource(R.drawable.copy), contentDescription = null, modifier = Modifier.size(20.dp))
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // Bottom alignment lines up the foot of the level text column with the floor
                    // of the tank.
                    Row(verticalAlignment = Alignment.Bottom) {
                        // The tank fills to fuelValueHeight of its 262 dp
                        Box(
                            contentAlignment = Alignment.BottomCenter,
                            modifier = Modifier
                                .width(100.dp)
                                .height(262.dp)
                                .border(2.dp, colorResource(R.color.text1))
                        ) {
                            // contentAlignment BottomCenter anchors the fill at the tank floor.
                            // height() yields to the 262 dp parent, so a larger fuelValueHeight
                            // simply fills the whole tank.
                            Box(modifier = Modifier.fillMaxWidth().height(sharedUiState.fuelValueHeight.dp)) {
                                // WaveView is placed inside the fill box, so the area it gets is
                                // whatever height the level gives that box.
                                WaveView()
                            }
                        }
                        Spacer(modifier = Modifier.width(20.dp))
                        Column {
                            Text("Уровень", color = colorResource(R.color.text1))
                            // Shows the raw fuelValue, then fuelPercentValue with a percent sign.
                            // Both come straight from state with no scaling here.
                            Text("${sharedUiState.fuelValue}", color = colorResource(R.color.text1), fontSize = 32.sp)
                            Text("${sharedUiState.fuelPercentValue} %", color = colorResource(R.color.text1), fontSize = 18.sp)
                        }
                    }
                    Spacer(modifier = Modifier.height(25.dp))
                    // Zero decimals round the temperature, so 21.6 shows as 22 °C. The icon id
                    // comes ready-made from termIcon.
                    DataRow(
                        "Температура",
                        String.format(Locale.US, "%.0f °C", sharedUiState.termValue),
                        sharedUiState.termIcon
                    )
                    // Two decimals with the Cyrillic В for volts. The icon is derived in two
                    // steps: getBatPercentByValue turns voltage into percent, and
                    // getBatIconByValue turns percent into an icon.
                    DataRow(
                        "Батарея",
                        String.format(Locale.US, "%.2f В", sharedUiState.sensorBatValue),
                        UtilsService.getBatIconByValue(UtilsService.getBatPercentByValue(sharedUiState.sensorBatValue))
                    )
                    // Printed with the дБм unit, with the icon picked from the same raw value by
                    // getSigIconByValue.
                    DataRow(
                        "Сигнал",
                        "${sharedUiState.sensorSigValue} дБм",
                        UtilsService.getSigIconByValue(sharedUiState.sensorSigValue)
                    )
                }
            }
        }

        // Only CONNECTING shows the overlay, with isRequestServices forwarded as isSecondStep. The
        // overlay's back action uses the same callback as the arrow.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            DeviceConnectionView(
                isSecondStep = sharedUiState.isRequestServices,
                onBackClick = { onBackClick() }
            )
        }
    }
}

/**
 * A null icon is skipped just like 0. Without an icon, the value sits directly at the right edge
 * with no 8 dp gap.
 */
@Composable
private fun DataRow(title: String, value: String, icon: Int?) {
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = colorResource(R.color.text1), fontSize = 16.sp)
        Spacer(modifier = Modifier.weight(1f))
        // An icon id of 0 means none was set yet
        if (icon != null && icon != 0) {
            Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(24.dp))
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(value, color = colorResource(R.color.text1), fontSize = 16.sp)
    }
}

/*
 * Shows the live state of a BLS sensor from the collected shared state of BlsSharedViewModel. It
 * renders a status line derived from the connection state, the MAC row, a tank box whose wave fill
 * height comes from fuelValueHeight, the fuel level as an absolute value and a percent, and rows
 * for temperature, battery and signal. The navigation bar has its first tab selected and forwards
 * the settings, table and service callbacks. Back navigation reaches onBackClick from three
 * places: the top bar button, the connection overlay shown while CONNECTING, and the system back
 * gesture.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.main

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.gardato.arnavisensorconfigurator.compose.bls.navigationBar.BlsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.wave.WaveView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import java.util.Locale

// Current data of a BLS sensor: status, MAC (tap copies it), fuel level with the tank fill,
// temperature, battery and signal.
@Composable
fun BlsSensorMainView(
    viewModel: BlsSharedViewModel,
    onBackClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onTableClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
) {
    // Lifecycle-aware collection; each read below goes through .value, so new state triggers
    // recomposition.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Obtained again on each recomposition and handed, with the context and state, to the click
    // handler of the MAC row.
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    // A Box, so the connection overlay added after the Scaffold is drawn above it.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(vertical = 10.dp),
                ) {
                    // A transparent 50 by 40 dp button at the start edge with zero content
                    // padding; its content comes from lambda1.
                    Button(
                        onClick = BackClickRelay(onBackClick),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        content = lambda1
                    )
                    // Centered independently of the button, so its position does not depend on the
                    // button's width.
                    Text(
                        "ТЕКУЩИЕ ДАННЫЕ",
                        color = Color.Black,
                        fontSize = 18.sp,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            },
            bottomBar = {
                BlsSensorNavigationBarView(
                    selectedIndex = 0,
                    onSettingsClick = onSettingsClick,
                    onTableClick = onTableClick,
                    onServiceClick = onServiceClick,
                )
            }
        ) { innerPadding ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 15.dp)
            ) {
                Spacer(modifier = Modifier.height(25.dp))
                // Maps the connection state to a status label. Any state not listed, such as
                // CONNECTING, falls through to the generic connecting label.
                Text(
                    when (sharedUiState.value.connectionState) {
                        BleDeviceConnectionState.STABILIZATION -> "СТАБИЛИЗАЦИЯ"
                        BleDeviceConnectionState.NEED_STABILIZATION -> "ТРЕБУЕТСЯ КАЛИБРОВКА"
                        BleDeviceConnectionState.DEVICE_ERROR -> "ОШИБКА ДАТЧИКА"
                        BleDeviceConnectionState.CONNECTION_ERROR -> "ОШИБКА ПОДКЛЮЧЕНИЯ"
                        BleDeviceConnectionState.CONNECTED -> "ПОДКЛЮЧЕНО"
                        else -> "ПОДКЛЮЧЕНИЕ"
                    },
                    color = colorResource(R.color.text1),
                    fontSize = 18.sp
                )
                Spacer(modifier = Modifier.height(15.dp))
                // The whole row, text and copy icon together, is the click target, and it is
                // capped at 500 dp.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .widthIn(max = 500.dp)
                        .clickable(onClick = ClipboardCopyAction(clipboardManager, context, sharedUiState))
                ) {
                    Text("MAC ${sharedUiState.value.sensorAddress}", color = colorResource(R.color.text1))
                    Spacer(modifier = Modifier.width(10.dp))
                    Image(painterResource(R.drawable.copy), contentDescription = null, modifier = Modifier.size(20.dp))
                }
                Spacer(modifier = Modifier.height(20.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    // The tank outline is fixed at 100 by 262 dp with BottomCenter alignment, so
                    // the fill grows upward from the bottom. fuelValueHeight is used directly as
                    // dp, so a value of 131 fills half the tank.
                    Box(
                        contentAlignment = Alignment.BottomCenter,
                        modifier = Modifier
                            .width(100.dp)
                            .height(262.dp)
                            .border(2.dp, colorResource(R.color.text1))
                    ) {
                        // WaveView draws inside a full-width box of that height, so the wave's
                        // extent follows the fuel level.
                        Box(modifier = Modifier.fillMaxWidth().height(sharedUiState.value.fuelValueHeight.dp)) {
                            WaveView()
                        }
                    }
                    Spacer(modifier = Modifier.width(20.dp))
                    Column {
                        Text("Уровень", color = colorResource(R.color.text1))
                        // The absolute level is printed as is in a large font, with the percent
                        // underneath.
                        Text("${sharedUiState.value.fuelValue}", color = colorResource(R.color.text1), fontSize = 32.sp)
                        Text("${sharedUiState.value.fuelPercentValue} %", color = colorResource(R.color.text1), fontSize = 18.sp)
                    }
                }
                Spacer(modifier = Modifier.height(25.dp))
                // An icon id of 0 means none was set, and the thermometer_white drawable is used
                // instead. %.0f rounds to whole degrees, so 21.6 shows as "22 °C".
                ValueRow(
                    if (sharedUiState.value.termIcon != 0) sharedUiState.value.termIcon else R.drawable.thermometer_white,
                    "Температура",
                    String.format(Locale.US, "%.0f °C", sharedUiState.value.termValue)
                )
                // Battery uses the same 0 fallback for its icon. %d requires sensorBatPercentValue
                // to be an integer type, and %% prints a literal percent sign, so 3.6 and 87 give
                // "3.60 В, 87 %".
                ValueRow(
                    if (sharedUiState.value.sensorBatIcon != 0) sharedUiState.value.sensorBatIcon else R.drawable.battery_empty,
                    "Батарея",
                    String.format(Locale.US, "%.2f В, %d %%", sharedUiState.value.sensorBatValue, sharedUiState.value.sensorBatPercentValue)
                )
                // UtilsService picks the signal icon from the raw value, which is also shown with
                // a dBm unit.
                ValueRow(
                    UtilsService.getSigIconByValue(sharedUiState.value.sensorSigValue),
                    "Сигнал",
                    "${sharedUiState.value.sensorSigValue} дБм"
                )
            }
        }

        // The overlay covers the screen only while CONNECTING, and its back action calls
        // onBackClick.
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING)
            DeviceConnectionView(sharedUiState.value.isRequestServices) { onBackClick() }
    }

    // System back always calls onBackClick, whether or not the overlay is visible.
    BackHandler { onBackClick() }
}

/**
 * Layout for one reading: icon and title at the start, the value pushed to the end by the weighted
 * spacer, and the width capped at 500 dp.
 */
@Composable
private fun ValueRow(icon: Int, title: String, value: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .widthIn(max = 500.dp)
            .fillMaxWidth()
            .padding(vertical = 5.dp)
    ) {
        Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(30.dp))
        Spacer(modifier = Modifier.width(10.dp))
        Text(title, color = colorResource(R.color.text1))
        Spacer(modifier = Modifier.weight(1f))
        Text(value, color = colorResource(R.color.text1))
    }
}

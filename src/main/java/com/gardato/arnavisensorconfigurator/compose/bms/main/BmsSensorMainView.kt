/*
 * Shows the live readings of a sensor from BmsSharedViewModel's sharedUiState. The screen has a
 * status badge, labelled value rows, a MAC copy icon and a calibrate button. Data flows only from
 * state to the screen. Taps go out through actions built by BackClickAction, CopyMacAction and
 * CalibrateAction from the callbacks, the clipboard and the state holder. Numbers are formatted
 * with Locale.US so the decimal point never depends on the device locale. While the connection
 * state is CONNECTING, DeviceConnectionView is drawn over the whole Scaffold.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.main

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bms.navigationBar.BmsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import java.util.Locale

/**
 * Current data of the sensor: connection status, MAC (copied on tap), id from the device table,
 * rpm, amplitude, use, temperature, battery and signal, and the calibrate command.
 */
@Composable
fun BmsSensorMainView(
    viewModel: BmsSharedViewModel,
    onBackClick: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    onNavigateToService: () -> Unit = {},
    showStoreModeWarning: () -> Unit = {},
) {
    // The holder is kept as well as the delegate below, because CopyMacAction takes the State
    // object itself while the layout reads plain values.
    val sharedUiStateHolder = viewModel.sharedUiState.collectAsStateWithLifecycle()
    val sharedUiState by sharedUiStateHolder
    val context = LocalContext.current
    // The system clipboard service is looked up on each recomposition and cast to ClipboardManager
    // for the copy action.
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp),
                ) {
                    // A transparent 50x40dp button with zero content padding lets the arrow icon
                    // fill it; the disabled color is also transparent so it never shows a box.
                    Button(
                        onClick = BackClickAction(onBackClick),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                        ),
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        // The icon has no content description.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = colorResource(R.color.green))
                    }
                    Text(
                        text = "ТЕКУЩИЕ ДАННЫЕ",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Black,
                        fontSize = 18.sp,
                    )
                }
            },
            bottomBar = {
                BmsSensorNavigationBarView(0, onSettingsClick = onNavigateToSettings, onServiceClick = onNavigateToService)
            },
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Column(
                    modifier = Modifier
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(modifier = Modifier.height(25.dp))
                    // Text and background come from two parallel when blocks on the same state.
                    // CONNECTED shows green "ПОДКЛЮЧЕНО", STORE_MODE shows red "РЕЖИМ СКЛАД", and
                    // any other state shows blue "ПОДКЛЮЧЕНИЕ"; any new state must be added to
                    // both blocks.
                    Text(
                        text = when (sharedUiState.connectionState) {
                            BleDeviceConnectionState.CONNECTED -> "ПОДКЛЮЧЕНО"
                            BleDeviceConnectionState.STORE_MODE -> "РЕЖИМ СКЛАД"
                            else -> "ПОДКЛЮЧЕНИЕ"
                        },
                        modifier = Modifier
                            .clip(RoundedCornerShape(3.dp))
                            .background(
                                when (sharedUiState.connectionState) {
                                    // Clip comes before background so the color gets rounded
                                    // corners, and padding comes after so the color fills the
                                    // padded area.
                                    BleDeviceConnectionState.CONNECTED -> colorResource(R.color.green)
                                    BleDeviceConnectionState.STORE_MODE -> Color.Red
                                    else -> Color.Blue
                                }
                            )
                            .padding(horizontal = 15.dp, vertical = 10.dp),
                        color = colorResource(R.color.text1),
                        fontSize = 18.sp,
                    )
                    // The 25dp spacers set off the badge from the rows above and below it.
                    Spacer(modifier = Modifier.height(25.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) is passed in so the MAC row takes the width left after the
                        // 30dp copy icon and its 10dp start padding.
                        BmsSensorMainViewRow("MAC адрес", sharedUiState.sensorAddress, Modifier.weight(1f))
                        // The copy action receives the clipboard, the context and the state
                        // holder.
                        Image(
                            painter = painterResource(R.drawable.copy),
                            contentDescription = "Копировать MAC адрес",
                            modifier = Modifier
                                .padding(start = 10.dp)
                                .size(30.dp)
                                .clickable(onClick = CopyMacAction(clipboardManager, context, sharedUiStateHolder)),
                        )
                    }
                    // A non-positive id shows "unknown". Any other id is zero-padded to six
                    // digits, so 42 becomes "000042", while 1234567 prints in full as "1234567".
                    BmsSensorMainViewRow(
                        "Идентификатор",
                        if (sharedUiState.sensorId <= 0) "unknown" else String.format(Locale.US, "%06d", sharedUiState.sensorId),
                    )
                    BmsSensorMainViewRow("Обороты в минуту", sharedUiState.rpmValue.toString())
                    BmsSensorMainViewRow("Амплитуда", sharedUiState.amplitudeValue.toString())
                    BmsSensorMainViewRow("Использование", sharedUiState.useValue.toString())
                    // One decimal with a dot, so 21.46 becomes "21.5 °C" whatever the device
                    // locale.
                    BmsSensorMainViewRow("Температура", String.format(Locale.US, "%.1f °C", sharedUiState.tempValue))
                    // A sensorBatIcon of 0 falls back to battery_empty; any other value is used
                    // directly as a drawable resource id.
                    BmsSensorMainViewRow(
                        "Заряд батареи",
                        "${sharedUiState.sensorBatPercentValue}%",
                        icon = if (sharedUiState.sensorBatIcon == 0) R.drawable.battery_empty else sharedUiState.sensorBatIcon,
                    )
                    // The signal icon comes from UtilsService for the raw value, which is also
                    // printed with a "dB" suffix.
                    BmsSensorMainViewRow(
                        "Уровень сигнала",
                        "${sharedUiState.sensorSigValue} dB",
                        icon = UtilsService.getSigIconByValue(sharedUiState.sensorSigValue),
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    // CalibrateAction gets the store-mode warning callback along with the view
                    // model.
                    Button(
                        onClick = CalibrateAction(viewModel, showStoreModeWarning),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
                    ) {
                        Text(text = "калибровать", color = colorResource(R.color.text1), fontSize = 14.sp)
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                }
            }
        }

        // Drawn after the Scaffold in the Box, so it covers the screen; its back callback calls
        // onBackClick.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            DeviceConnectionView(sharedUiState.isRequestServices) { onBackClick() }
        }
    }
}

/**
 * The caller's modifier comes first so a weight set by the parent Row applies. The outer vertical
 * padding lies outside the background, leaving gaps between rows, and the inner padding lies
 * inside it.
 */
@Composable
private fun BmsSensorMainViewRow(label: String, value: String, modifier: Modifier = Modifier, icon: Int? = null) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .background(colorResource(R.color.primary_light))
            .padding(horizontal = 15.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The optional icon is 30dp with a 10dp gap, and the weighted spacer pushes the value to
        // the right edge.
        if (icon != null) {
            Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(30.dp))
            Spacer(modifier = Modifier.width(10.dp))
        }
        Text(text = label, color = colorResource(R.color.text3), fontSize = 14.sp)
        Spacer(modifier = Modifier.weight(1f))
        Text(text = value, color = colorResource(R.color.text1), fontSize = 17.sp)
    }
}

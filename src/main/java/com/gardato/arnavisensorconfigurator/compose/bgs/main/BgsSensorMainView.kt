/*
 * Shows the current readings of a BGS sensor from the model's shared UI state. The screen has a
 * top bar with a back button and title, the sensor navigation bar with its first tab selected, and
 * a scrollable, width-capped column holding the MAC row, coordinates, signal and battery. Every
 * value comes from one collected state, so each update of sharedUiState recomposes the screen.
 * While the connection state is CONNECTING, DeviceConnectionView is drawn over everything and gets
 * the same back handler as the top bar button.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.main

import android.app.Application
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bgs.navigationBar.BgsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import java.util.Locale

/**
 * Current data of a BGS sensor: MAC (copied without colons), latitude, longitude, signal and
 * battery.
 */
@Composable
fun BgsSensorMainView(
    model: BgsSharedViewModel,
    onBackClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
) {
    // Collection follows the lifecycle, so updates are not gathered while the screen is below the
    // started state. Fields are read through .value at each use, which makes every read a
    // recomposition dependency.
    val sharedUiState = model.sharedUiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Looked up again on every recomposition rather than remembered, then passed with the context
    // and state to the copy icon's click handler.
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    // The outer Box lets the connection overlay at its end stack on top of the Scaffold, because
    // later Box children draw above earlier ones.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(Modifier.fillMaxWidth().background(colorResource(R.color.secondary)).padding(top = 10.dp, bottom = 10.dp)) {
                    // Fixed at 50 by 40 dp with zero content padding and transparent container
                    // colors, so only the tinted arrow icon shows, pinned to the start edge.
                    Button(
                        onClick = BgsBackClickHandler(onBackClick),
                        modifier = Modifier.align(Alignment.CenterStart).width(50.dp).height(40.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                        ),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
                            tint = colorResource(R.color.green)
                        )
                    }
                    // Aligned to the Box center on its own, so the title stays centered whatever
                    // the back button's width.
                    Text("ТЕКУЩИЕ ДАННЫЕ", Modifier.align(Alignment.Center), color = Color.Black, fontSize = 18.sp)
                }
            },
            bottomBar = {
                BgsSensorNavigationBarView(
                    selectedIndex = 0,
                    onMainClick = BgsSensorMainViewEmptyCallback1,
                    onSettingsClick = onSettingsClick,
                    onServiceClick = onServiceClick
                )
            }
        ) { innerPadding ->
            Column(
                modifier = Modifier.fillMaxSize().background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Content is capped at 500 dp and centered by the outer column's
                // CenterHorizontally, so on wide screens the rows do not stretch edge to edge.
                Column(Modifier.widthIn(max = 500.dp).padding(horizontal = 15.dp)) {
                    Spacer(Modifier.height(25.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column {
                            Text("MAC АДРЕС:", color = colorResource(R.color.text1), fontSize = 17.sp)
                            Text(sharedUiState.value.sensorAddress, color = colorResource(R.color.text2), fontSize = 17.sp)
                        }
                        // The weighted spacer takes the leftover width, pushing the copy icon to
                        // the end of the row.
                        Spacer(Modifier.weight(1f))
                        Icon(
                            painter = painterResource(R.drawable.copy),
                            contentDescription = null,
                            modifier = Modifier.clickable(onClick = CopySensorMacAction(clipboardManager, context, sharedUiState)),
                            tint = colorResource(R.color.text1)
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    // Locale.US keeps a dot as the decimal separator whatever the device locale;
                    // for example 55.7512345 is shown as "55.751235" with six decimals.
                    BgsDataRow(null, String.format(Locale.US, "%.6f", sharedUiState.value.sensorLatValue), "широта")
                    BgsDataRow(null, String.format(Locale.US, "%.6f", sharedUiState.value.sensorLonValue), "долгота")
                    // UtilsService picks the icon from the raw signal value, and the same value is
                    // printed with a dB suffix.
                    BgsDataRow(UtilsService.getSigIconByValue(sharedUiState.value.sensorSigValue), "${sharedUiState.value.sensorSigValue} dB", "уровень сигнала")
                    // An icon id of 0 is treated as no icon and replaced by battery_empty. The
                    // text joins percent and voltage, so 87 and 3.6 give "87% 3.60 V".
                    BgsDataRow(
                        if (sharedUiState.value.sensorBatIcon == 0) R.drawable.battery_empty else sharedUiState.value.sensorBatIcon,
                        "${sharedUiState.value.sensorBatPercentValue}% " + String.format(Locale.US, "%.2f", sharedUiState.value.sensorBatValue) + " V",
                        "заряд батареи"
                    )
                }
            }
        }
        // Only the CONNECTING state shows the overlay; every other state leaves the data screen
        // uncovered.
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING)
            DeviceConnectionView(sharedUiState.value.isRequestServices, BgsBackClickHandler(onBackClick))
    }
}

/**
 * One reading row, with the optional icon at the start and the value above its small label at the
 * end. A null icon, as used for the coordinates, leaves only the spacer, so values still align
 * right. Padding before background leaves a 3 dp gap outside the colored band, and padding after
 * it insets the content inside the band.
 */
@Composable
private fun BgsDataRow(icon: Int?, value: String, label: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).background(colorResource(R.color.primary_light))
            .padding(horizontal = 15.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(30.dp))
        Spacer(Modifier.weight(1f))
        Column(horizontalAlignment = Alignment.End) {
            Text(value, color = colorResource(R.color.text1), fontSize = 17.sp)
            Text(label, color = colorResource(R.color.text3), fontSize = 12.sp)
        }
    }
}

/**
 * Builds the screen with a view model made from a fresh Application instance, for the layout
 * preview only.
 */
@Preview(showBackground = true)
@Composable
fun BgsSensorMainViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BgsSensorMainView(BgsSharedViewModel(Application()))
    }
}

/*
 * Shows the main tab for a relay sensor from BrsSharedViewModel's sharedUiState. It displays the
 * MAC address, a relay indicator image with a caption, the battery voltage and the signal level.
 * The state flows one way into the screen, and taps go out through BrsSensorMainBackClick and
 * BrsCopyMacAddressAction, which is given the clipboard, the context and the state holder.
 * relayState is a nullable Boolean, so the image and the caption both handle three cases. The
 * system back press and the overlay's callback both lead to onBackClick, as the back button's
 * action is built from it too.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.main

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.BackHandler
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
import com.gardato.arnavisensorconfigurator.compose.brs.navigationBar.BrsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel
import java.util.Locale

/**
 * Main tab of the relay sensor: MAC address (a tap copies it), relay state, battery voltage and
 * signal level.
 */
@Composable
fun BrsSensorMainView(
    viewModel: BrsSharedViewModel,
    onBackClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
) {
    // The State holder, not its value, is passed to the copy action; the layout reads .value so it
    // recomposes on each change.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Fetched on every recomposition and cast to ClipboardManager for the copy action.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp)
                ) {
                    // Transparent 50x40dp back button with no content padding; its content is
                    // lambda1 as it stands.
                    Button(
                        onClick = BrsSensorMainBackClick(onBackClick),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        contentPadding = PaddingValues(0.dp),
                        content = lambda1
                    )
                    Text(
                        text = "ТЕКУЩИЕ ДАННЫЕ",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                BrsSensorNavigationBarView(0, onSettingsClick = onSettingsClick, onServiceClick = onServiceClick)
            }
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 15.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(25.dp))
                // The address text itself is the copy target, with no separate copy icon.
                Text(
                    text = sharedUiState.value.sensorAddress,
                    modifier = Modifier.clickable(onClick = BrsCopyMacAddressAction(clipboard, context, sharedUiState)),
                    color = colorResource(R.color.text1),
                    fontSize = 22.sp
                )
                Spacer(modifier = Modifier.height(25.dp))
                // The comparison with true is needed because relayState is nullable, so both false
                // and null show the unlocked image.
                Image(
                    painter = painterResource(
                        if (sharedUiState.value.relayState == true) R.drawable.indicator_circuit_locked_white
                        else R.drawable.indicator_circuit_unlocked_white
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(80.dp)
                )
                // The when has no else branch; it covers true, false and null, so null gets its
                // own "no data" caption.
                Text(
                    text = when (sharedUiState.value.relayState) {
                        true -> "Реле включено"
                        false -> "Реле выключено"
                        null -> "Реле: нет данных"
                    },
                    color = colorResource(R.color.text1),
                    fontSize = 18.sp
                )
                Spacer(modifier = Modifier.height(25.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(R.drawable.battery_indicator),
                        contentDescription = null,
                        modifier = Modifier.size(30.dp)
                    )
                    // Two decimals with a dot under Locale.US, so 3.6 becomes "3.60 В".
                    Text(
                        text = String.format(Locale.US, "%.2f В", sharedUiState.value.sensorBatValue),
                        color = colorResource(R.color.text1),
                        fontSize = 17.sp
                    )
                    Spacer(modifier = Modifier.width(25.dp))
                    // The icon is chosen by UtilsService from the same raw signal value that the
                    // text beside it prints.
                    Image(
                        painter = painterResource(UtilsService.getSigIconByValue(sharedUiState.value.sensorSigValue)),
                        contentDescription = null,
                        modifier = Modifier.size(30.dp)
                    )
                    Text(
                        text = "${sharedUiState.value.sensorSigValue} dB",
                        color = colorResource(R.color.text1),
                        fontSize = 17.sp
                    )
                }
            }
        }

        // Drawn after the Scaffold in the Box, so it covers the screen while the state is
        // CONNECTING.
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) {
            DeviceConnectionView(sharedUiState.value.isRequestServices) {
                onBackClick()
            }
        }
    }

    // Unlike the table screen, back always calls onBackClick, whether or not the connection
    // overlay is showing.
    BackHandler {
        onBackClick()
    }
}

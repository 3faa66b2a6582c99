/*
 * Draws the current-data screen of a BTS sensor purely from the state that BtsSharedViewModel
 * publishes in sharedUiState, which is collected once per composition and read as a snapshot. Data
 * flows one way: the view model's state fills the thermometer, the value card and the overlay, and
 * each user action leaves through one of the three callbacks or the copy handler. The screen keeps
 * no state of its own beyond its scroll position. A Box stacks the connection overlay above the
 * Scaffold while the link is being set up, and the system back key goes to the same callback as
 * the top-bar arrow. ValueRow lays out the plain label and value lines of the card.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.main

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.gardato.arnavisensorconfigurator.compose.bts.navigationBar.BtsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel
import java.util.Locale

/**
 * Main screen of a connected BTS sensor: temperature (thermometer and its column), wire state,
 * counter, error, battery and signal, and the MAC address with its copy button.
 */
@Composable
fun BtsSensorMainView(
    model: BtsSharedViewModel,
    onBackClick: () -> Unit = {},
    onSettings: () -> Unit = {},
    onService: () -> Unit = {},
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. The State
    // holder itself is kept because the copy handler below receives it rather than the snapshot.
    val sharedUiState = model.sharedUiState.collectAsStateWithLifecycle()
    // Reading value here subscribes the whole function, so every new state emission recomposes the
    // entire screen.
    val state = sharedUiState.value
    val context = LocalContext.current
    // Looked up on every recomposition and handed only to the copy handler.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    // Children of a Box are drawn in order, so the connection overlay declared after the Scaffold
    // covers it.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(vertical = 10.dp)
                ) {
                    // A transparent container and zero content padding leave only the icon visible
                    // inside the fixed 50 by 40 dp touch target.
                    Button(
                        onClick = onBackClick,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        // The AutoMirrored arrow flips in right-to-left layouts, and a null
                        // description leaves it without a spoken label.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
                            tint = colorResource(R.color.green)
                        )
                    }
                    // Aligned to the centre of the bar independently of the button, so the title
                    // stays centred whatever the button's width.
                    Text(
                        text = "ТЕКУЩИЕ ДАННЫЕ",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                BtsSensorNavigationBarView(0, onSettingsClick = onSettings, onServiceClick = onService)
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
            ) {
                // widthIn caps the column at 500 dp before the 15 dp side padding, so content is
                // at most 470 dp wide and stays centred on wide screens through the TopCenter
                // alignment.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(25.dp))

                    // The thermometer and its column: 260 dp stands for -40..85 °C.
                    Row(verticalAlignment = Alignment.Bottom) {
                        // Resource id 0 is never valid, so a termIcon of 0 is treated as unset and
                        // the white thermometer is shown instead of failing to load.
                        Image(
                            painter = painterResource(if (state.termIcon == 0) R.drawable.thermometer_white else state.termIcon),
                            contentDescription = null,
                            modifier = Modifier.size(60.dp)
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        // The track is clipped to the small shape so the green fill inside it gets
                        // the same rounded ends.
                        Box(
                            modifier = Modifier
                                .width(14.dp)
                                .height(260.dp)
                                .clip(MaterialTheme.shapes.small)
                                .background(colorResource(R.color.text3))
                        ) {
                            // Anchored at the bottom, the fill grows upwards by
                            // termIndicatorHeight dp. Because height() yields to the parent's 260
                            // dp constraint, larger values draw a full column rather than
                            // overflowing.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .fillMaxWidth()
                                    .height(state.termIndicatorHeight.dp)
                                    .background(colorResource(R.color.green))
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(15.dp))

                    // Locale.US keeps a dot as the decimal separator whatever the device language,
                    // and one decimal place is kept, so 21.46 shows as 21.5 °C.
                    Text(
                        text = "${String.format(Locale.US, "%.1f", state.termValue)} °C",
                        color = colorResource(R.color.text1),
                        fontSize = 30.sp
                    )

                    Spacer(modifier = Modifier.height(25.dp))

                    // The card wraps its content, but the weighted spacers in its rows make each
                    // row, and so the card, as wide as the column allows.
                    Column(
                        modifier = Modifier
                            .clip(MaterialTheme.shapes.medium)
                            .background(colorResource(R.color.primary_light))
                            .padding(15.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = "MAC", color = colorResource(R.color.text1))
                            Spacer(modifier = Modifier.weight(1f))
                            Text(text = state.sensorAddress, color = colorResource(R.color.text1))
                            Spacer(modifier = Modifier.width(10.dp))
                            // Its click handler is built by CopySensorAddressAction on each
                            // composition from the clipboard, the context and the State holder
                            // (not the snapshot). The description labels the icon as copying the
                            // MAC address.
                            Icon(
                                painter = painterResource(R.drawable.copy),
                                contentDescription = "Копировать MAC адрес",
                                modifier = Modifier
                                    .size(24.dp)
                                    .clickable(onClick = CopySensorAddressAction(clipboard, context, sharedUiState)),
                                tint = colorResource(R.color.secondary)
                            )
                        }
                        // A true sensorWireState reads as wire connected, and false as not
                        // connected.
                        ValueRow("Провод", if (state.sensorWireState) "подключен" else "не подключен")
                        ValueRow("Счетчик", state.counterValue.toString())
                        // Error codes 0, 3 and 4 get text (none, replace the battery, temperature
                        // sensor faulty). Any other code is shown as its bare number, so 7 appears
                        // as 7.
                        ValueRow(
                            "Ошибка",
                            when (state.errorValue) {
                                0 -> "нет"
                                3 -> "замените элемент питания"
                                4 -> "неисправен термодатчик"
                                else -> state.errorValue.toString()
                            }
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Same fallback as the thermometer: an unset battery icon id of 0
                            // shows the empty-battery drawable.
                            Image(
                                painter = painterResource(if (state.sensorBatIcon == 0) R.drawable.battery_empty else state.sensorBatIcon),
                                contentDescription = null,
                                modifier = Modifier.size(25.dp)
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            Text(text = "Заряд батареи", color = colorResource(R.color.text1))
                            Spacer(modifier = Modifier.weight(1f))
                            // Percent and voltage arrive as separate fields and are not derived
                            // from each other here, so 87 and 3.0 give 87% (3.00 V).
                            Text(
                                text = "${state.sensorBatPercentValue}% (${String.format(Locale.US, "%.2f", state.sensorBatValue)} V)",
                                color = colorResource(R.color.text1)
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // UtilsService.getSigIconByValue chooses the icon from the same raw
                            // sensorSigValue that is printed beside it.
                            Image(
                                painter = painterResource(UtilsService.getSigIconByValue(state.sensorSigValue)),
                                contentDescription = null,
                                modifier = Modifier.size(25.dp)
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            Text(text = "Уровень сигнала", color = colorResource(R.color.text1))
                            Spacer(modifier = Modifier.weight(1f))
                            Text(text = "${state.sensorSigValue} dB", color = colorResource(R.color.text1))
                        }
                    }

                    Spacer(modifier = Modifier.height(25.dp))
                }
            }
        }

        // Shown only in the CONNECTING state, with isRequestServices passed on as isSecondStep.
        // Every other state leaves just the data screen visible.
        if (state.connectionState == BleDeviceConnectionState.CONNECTING) {
            DeviceConnectionView(isSecondStep = state.isRequestServices, onBackClick = onBackClick)
        }
    }

    // Declared outside the Box and always enabled, so the system back key behaves exactly like the
    // top-bar arrow.
    BackHandler {
        onBackClick()
    }
}

/**
 * Puts the label at the left and pushes the value to the right edge with the weighted spacer,
 * matching the hand-built MAC, battery and signal rows.
 */
@Composable
private fun ValueRow(label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, color = colorResource(R.color.text1))
        Spacer(modifier = Modifier.weight(1f))
        Text(text = value, color = colorResource(R.color.text1))
    }
}

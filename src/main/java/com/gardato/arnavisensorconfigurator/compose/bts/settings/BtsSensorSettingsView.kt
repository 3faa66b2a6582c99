/*
 * Renders the settings screen of a BLE sensor in Jetpack Compose and sends every edit to
 * BtsSharedViewModel, which owns the values through two flows: a shared state (password,
 * connection, result flags) and a settings state (selected indexes, menu expansion, raw field
 * text). The drop-downs store list indexes, so the option lists at the top of the file decide what
 * each stored number means. Editing stays locked until isPasswordConfirmed is true; the lock icon
 * or the bottom banner opens the password dialog, whose result comes back as a flag and is shown
 * as a toast. The layout is full or legacy depending on isSettingsV2Supported, and saving passes
 * through a confirmation dialog before viewModel.saveSettings runs. A connection overlay, the
 * dialogs, one-shot effects and a back handler are arranged around the form.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import android.widget.Toast
import android.app.Application
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bts.navigationBar.BtsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.CounterDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState
import com.gardato.arnavisensorconfigurator.state.BtsSensorSettingsViewState

/**
 * Options for the legacy protocol drop-down, addressed by settingsUiState.protocolSelected: index
 * 0 is the open type and index 1 is the closed type. Index 1 is the entry that raises the
 * confirmation dialog further down.
 */
val legacySensorProtocolDataTypes = listOf(
    "Открытый",
    "Закрытый"
)

/**
 * Uses the same index space as legacySensorProtocolDataTypes, with IBeacon added at index 2; this
 * list is used when isSettingsV2Supported is true. Both lists read protocolSelected, so a stored 2
 * shows "IBeacon" here but an empty field in the legacy layout, because getOrElse falls back to an
 * empty string for an index outside the list.
 */
val sensorProtocolDataTypes = listOf(
    "Открытый",
    "Закрытый",
    "IBeacon"
)

/**
 * Index 0 is the automatic option. Indexes 1 to 3 name the three BLE advertising channels with
 * their centre frequencies, so index n stands for channel 36 + n; for example, index 2 is channel
 * 38 at 2426 MHz.
 */
val sensorAdvertisingChannels = listOf(
    "Автоматический",
    "37 | 2402 МГц",
    "38 | 2426 МГц",
    "39 | 2480 МГц"
)

/**
 * Transmit power options read through advPowerSelected, ordered from weakest to strongest. The
 * stored index is not the dBm value: index 4 shows "0 дБм" and index 7 shows "4 дБм". An index
 * outside 0..7 leaves the field blank.
 */
val sensorAdvertisingTransmitPowers = listOf(
    "-20 дБм",
    "-15 дБм",
    "-10 дБм",
    "-4 дБм",
    "0 дБм",
    "2 дБм",
    "3 дБм",
    "4 дБм"
)

/**
 * Advertising modes read through advProtocolSelected. Index 1 enables the Major, Minor and UUID
 * fields and makes the save button require a 32-character UUID. Index 0 leaves those fields
 * disabled and puts no condition on the UUID.
 */
val sensorAdvertisingProtocols = listOf(
    "Стандартный",
    "АМЯК"
)

/**
 * Settings screen composable. onMainClick and onServiceClick switch tabs through the bottom bar,
 * and onMainClick is also the back action once the device is connected. onBackClick is used by the
 * connection overlay and by the back key while connecting. All editable values live in the view
 * model; this function keeps only the visibility flags of its dialogs and banner.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun BtsSensorSettingsView(
    viewModel: BtsSharedViewModel,
    onMainClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    onBackClick: () -> Unit = {}
) {
    // Both flows are collected only while the lifecycle is at least STARTED. Updates stop reaching
    // the screen while it is in the background and resume when it returns. Each new value
    // recomposes every part that reads it.
    val sharedUiState by viewModel.sharedUiState.collectAsStateWithLifecycle()
    val settingsUiState by viewModel.settingsUiState.collectAsStateWithLifecycle()
    // This scope belongs to the composition and is cancelled when the screen leaves it. Only the
    // banner timer near the end of the function uses it.
    val coroutineScope = rememberCoroutineScope()

    // Controls the bottom sign-in banner. It starts as true, and the three-second timer at the end
    // of the function sets it to false. Like the dialog flags below, it is kept with remember
    // only, so it starts over each time the screen is composed anew.
    var isNeedAuthShow by remember { mutableStateOf(true) }
    // Visibility flags for the password dialog, the save confirmation and the closed-type warning.
    // They are plain MutableState objects read through .value. Each dialog below clears its own
    // flag before it acts on its confirm callback.
    val isShowAuthDialog = remember { mutableStateOf(false) }
    val isShowSaveSettingsDialog = remember { mutableStateOf(false) }
    val isShowClosedProtocolWarning = remember { mutableStateOf(false) }

    val context = LocalContext.current
    val focusRequester = remember { FocusRequester() }
    // Clearing focus is what makes the Major, Minor and UUID fields commit their text. Each of
    // those fields passes its raw value to the view model in onFocusChanged when it stops being
    // focused.
    val focusManager = LocalFocusManager.current
    // This can be null when no software keyboard controller is available, which is why the Done
    // actions use safe calls on it.
    val keyboardController = LocalSoftwareKeyboardController.current


    // The root box stacks its children in draw order: the scaffolded form first, then the
    // connection overlay and the dialogs. The overlay and dialogs therefore always appear on top
    // of the form.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {

        // The top bar holds the lock button and the title. The bottom bar marks tab index 1 as
        // selected. innerPadding is applied to the content below so the form is not hidden under
        // either bar.
        Scaffold(
            topBar = {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(vertical = 10.dp)
                ) {
                    // The button's own onClick does nothing. Opening the password dialog is
                    // handled by the clickable modifier on the icon inside it.
                    Button(
                        onClick = {},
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
                        // A green lock means the password has been accepted; a black lock means
                        // editing is still locked. A click opens the dialog only while the
                        // password is not confirmed, so a confirmed user cannot reopen it from
                        // here.
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = null,
                            tint = if (sharedUiState.isPasswordConfirmed == true)
                                colorResource(R.color.green)
                            else
                                Color.Black,
                            modifier = Modifier.clickable {
                                if (sharedUiState.isPasswordConfirmed != true) {
                                    isShowAuthDialog.value = true
                                }
                            }
                        )
                    }
                    Text(
                        text = "НАСТРОЙКИ",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Black,
                        fontSize = 18.sp,
                    )
                }
            },
            bottomBar = {
                BtsSensorNavigationBarView(
                    selectedIndex = 1,
                    onMainClick = onMainClick,
                    onServiceClick = onServiceClick
                )
            }
        ) { innerPadding ->


                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorResource(R.color.primary))
                        .padding(
                            top = innerPadding.calculateTopPadding(),
                            bottom = innerPadding.calculateBottomPadding(),
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClickLabel = null,
                            role = null
                        ) {
                            // Tapping empty space removes focus from any field. force = true
                            // clears focus even if a focused element would otherwise keep it. This
                            // lets the user commit a Major, Minor or UUID entry without pressing
                            // Done.
                            focusManager.clearFocus(force = true)
                        }
                ) {

                    // The form column scrolls vertically and is capped at 500 dp, centred at the
                    // top. On wide screens the controls keep a phone-like width instead of
                    // stretching.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .align(Alignment.TopCenter)
                            .widthIn(max = 500.dp)
                            .padding(horizontal = 15.dp)
                    ) {

                        Spacer(modifier = Modifier.height(25.dp))

                        // Chooses the layout. When the sensor supports the second settings
                        // version, the full form is shown: data type, interval, power, advertising
                        // mode and the iBeacon fields. Otherwise only the two-entry protocol
                        // drop-down is shown. The save button, banner and overlays are shared by
                        // both layouts.
                        if (sharedUiState.isSettingsV2Supported) {

                            // This flag is remembered inside the branch. It is discarded when the
                            // branch leaves composition and starts as false again if
                            // isSettingsV2Supported later becomes true.
                            val isShowAdvIntervalDialog = remember { mutableStateOf(false) }

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "Тип данных",
                                    modifier = Modifier.padding(end = 10.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 15.sp
                                )

                                // The weighted spacer pushes the control to the right edge of the
                                // row, whatever the length of the label.
                                Spacer(Modifier.weight(1f))

                                // Expansion is held in settingsUiState, not locally. The box only
                                // asks the view model to toggle it, and the request is ignored
                                // until the password is confirmed, so the menu never opens on a
                                // locked screen.
                                ExposedDropdownMenuBox(
                                    expanded = settingsUiState.protocolExpanded,
                                    onExpandedChange = {
                                        if (sharedUiState.isPasswordConfirmed == true) {
                                            viewModel.onProtocolExpandedChanged(!settingsUiState.protocolExpanded)
                                        }
                                    },
                                    modifier = Modifier.widthIn(max = 180.dp)
                                ) {
                                    // Read-only anchor that shows the text of the selected entry
                                    // at index protocolSelected. An index with no entry shows an
                                    // empty string.
                                    TextField(
                                        value = sensorProtocolDataTypes.getOrElse(settingsUiState.protocolSelected) { "" },
                                        onValueChange = {},
                                        readOnly = true,
                                        enabled = sharedUiState.isPasswordConfirmed == true,
                                        singleLine = true,
                                        textStyle = TextStyle(fontSize = 15.sp),
                                        modifier = Modifier.menuAnchor()
                                    )
                                    // Dismissing the menu, for example by tapping outside it,
                                    // tells the view model to collapse it.
                                    ExposedDropdownMenu(
                                        expanded = settingsUiState.protocolExpanded,
                                        onDismissRequest = { viewModel.onProtocolExpandedChanged(false) }
                                    ) {
                                        // Each item reports its list index, so the stored value is
                                        // the item's position in sensorProtocolDataTypes. Unlike
                                        // the legacy branch, picking index 1 here applies the
                                        // closed type at once, without the warning dialog.
                                        sensorProtocolDataTypes.forEachIndexed { index, item ->
                                            DropdownMenuItem(
                                                text = { Text(text = item) },
                                                onClick = { viewModel.onProtocolSelectedChanged(index) }
                                            )
                                        }
                                    }
                                }
                            }

                            Spacer(modifier = Modifier.height(20.dp))

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "Интервал, секунд",
                                    modifier = Modifier.padding(end = 10.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 15.sp
                                )

                                Spacer(Modifier.weight(1f))

                                // An interaction source with no indication keeps a tap on the
                                // disabled field from drawing a ripple.
                                val interaction = remember { MutableInteractionSource() }

                                // The field is always disabled, so its look comes from the
                                // disabled colours. While editing is allowed it shows black text
                                // on the secondary colour. While locked it shows the theme body
                                // colour on the text2 colour.
                                val primaryTextColor =
                                    if (sharedUiState.isPasswordConfirmed ==
                                        true)
                                        Color.Black
                                    else
                                        MaterialTheme.typography.bodyMedium.color

                                val primaryBackColor =
                                    if (sharedUiState.isPasswordConfirmed ==
                                        true)
                                        colorResource(R.color.secondary)
                                    else
                                        colorResource(R.color.text2)

                                // The value is picked in a counter dialog, the field itself stays disabled
                                TextField(
                                    value = settingsUiState.advIntervalValue.toString(),
                                    onValueChange = {},
                                    enabled = false,
                                    singleLine = true,
                                    modifier = Modifier
                                        .widthIn(max = 180.dp)
                                        .clickable(
                                            interactionSource = interaction,
                                            indication = null
                                        ) {
                                            // Taps made while locked are dropped here, so the
                                            // counter dialog only opens for a confirmed user.
                                            if (
                                                sharedUiState.isPasswordConfirmed !=
                                                true
                                            ) {
                                                return@clickable
                                            }

                                            isShowAdvIntervalDialog.value = true
                                        },
                                    textStyle = androidx.compose.ui.text.TextStyle(
                                        fontSize = 15.sp),
                                    colors = TextFieldDefaults.colors(
                                        disabledTextColor = primaryTextColor,
                                        disabledContainerColor = primaryBackColor
                                    )
                                )
                            }

                            Spacer(modifier = Modifier.height(20.dp))

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "Мощность сигнала",
                                    modifier = Modifier.padding(end = 10.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 15.sp
                                )

                                Spacer(Modifier.weight(1f))

                                // Follows the same pattern as the data type menu: the view model
                                // owns expansion and selection, and the box toggles the menu only
                                // while the password is confirmed.
                                ExposedDropdownMenuBox(
                                    expanded = settingsUiState.advPowerExpanded,
                                    onExpandedChange = {
                                        if (sharedUiState.isPasswordConfirmed == true) {
                                            viewModel.onAdvPowerExpandedChanged(!settingsUiState.advPowerExpanded)
                                        }
                                    },
                                    modifier = Modifier.widthIn(max = 180.dp)
                                ) {
                                    TextField(
                                        value = sensorAdvertisingTransmitPowers.getOrElse(settingsUiState.advPowerSelected) { "" },
                                        onValueChange = {},
                                        readOnly = true,
                                        enabled = sharedUiState.isPasswordConfirmed == true,
                                        singleLine = true,
                                        textStyle = TextStyle(fontSize = 15.sp),
                                        modifier = Modifier.menuAnchor()
                                    )
                                    ExposedDropdownMenu(
                                        expanded = settingsUiState.advPowerExpanded,
                                        onDismissRequest = { viewModel.onAdvPowerExpandedChanged(false) }
                                    ) {
                                        // Item positions are stored as advPowerSelected. With
                                        // eight entries, the valid range is 0..7.
                                        sensorAdvertisingTransmitPowers.forEachIndexed { index, item ->
                                            DropdownMenuItem(
                                                text = { Text(text = item) },
                                                onClick = { viewModel.onAdvPowerSelectedChanged(index) }
                                            )
                                        }
                                    }
                                }
                            }

                            // Separates the basic advertising settings above from the mode and
                            // iBeacon block below.
                            HorizontalDivider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 20.dp),
                                color = colorResource(R.color.text3)
                            )

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "Режим метки",
                                    modifier = Modifier.padding(end = 10.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 15.sp
                                )

                                Spacer(Modifier.weight(1f))

                                // Advertising mode selector. Its index enables the three fields
                                // below and forms part of the save button's condition.
                                ExposedDropdownMenuBox(
                                    expanded = settingsUiState.advProtocolExpanded,
                                    onExpandedChange = {
                                        if (sharedUiState.isPasswordConfirmed == true) {
                                            viewModel.onAdvProtocolExpandedChanged(!settingsUiState.advProtocolExpanded)
                                        }
                                    },
                                    modifier = Modifier.widthIn(max = 180.dp)
                                ) {
                                    TextField(
                                        value = sensorAdvertisingProtocols.getOrElse(settingsUiState.advProtocolSelected) { "" },
                                        onValueChange = {},
                                        readOnly = true,
                                        enabled = sharedUiState.isPasswordConfirmed == true,
                                        singleLine = true,
                                        textStyle = TextStyle(fontSize = 15.sp),
                                        modifier = Modifier.menuAnchor()
                                    )
                                    ExposedDropdownMenu(
                                        expanded = settingsUiState.advProtocolExpanded,
                                        onDismissRequest = { viewModel.onAdvProtocolExpandedChanged(false) }
                                    ) {
                                        sensorAdvertisingProtocols.forEachIndexed { index, item ->
                                            DropdownMenuItem(
                                                text = { Text(text = item) },
                                                onClick = { viewModel.onAdvProtocolSelectedChanged(index) }
                                            )
                                        }
                                    }
                                }
                            }

                            Spacer(modifier = Modifier.height(20.dp))

                            Column(
                                Modifier.fillMaxWidth()
                            ) {

                                Row(
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = "Номер группы (Major)",
                                        modifier = Modifier.padding(end = 10.dp),
                                        color = colorResource(R.color.text1),
                                        fontSize = 15.sp
                                    )

                                    Spacer(Modifier.weight(1f))

                                    // Major input. Each keystroke goes to
                                    // onIBeaconMajorGroupRawValueChanged, which receives the text
                                    // exactly as typed. The field is enabled only when the
                                    // password is confirmed and advProtocolSelected is 1.
                                    TextField(
                                        value = settingsUiState.iBeaconMajorGroupRawValue,
                                        enabled =
                                            sharedUiState.isPasswordConfirmed == true &&
                                                    settingsUiState.advProtocolSelected == 1,
                                        onValueChange = { viewModel.onIBeaconMajorGroupRawValueChanged(it) },
                                        singleLine = true,
                                        modifier = Modifier
                                            .widthIn(max = 180.dp)
                                            .focusRequester(focusRequester)
                                            .onFocusChanged {
                                                // When focus leaves the field, the raw text is
                                                // passed to onIBeaconMajorGroupChanged.
                                                // settingsUiState is a delegated property, so this
                                                // reads the state as it is at the moment focus
                                                // changes.
                                                if (!it.isFocused) {
                                                    viewModel.onIBeaconMajorGroupChanged(settingsUiState.iBeaconMajorGroupRawValue)
                                                }
                                            },
                                        textStyle = androidx.compose.ui.text.TextStyle(
                                            fontSize = 15.sp),
                                        keyboardOptions = KeyboardOptions(
                                            keyboardType = KeyboardType.Number,
                                            imeAction = ImeAction.Done
                                        ),
                                        keyboardActions = KeyboardActions(
                                            onDone = {
                                                keyboardController?.hide()
                                                focusManager.clearFocus()
                                            }
                                        ),
                                        colors = TextFieldDefaults.colors(
                                            focusedContainerColor = colorResource(R.color.secondary),
                                            unfocusedContainerColor = colorResource(R.color.secondary),
                                            disabledContainerColor = colorResource(R.color.text2)
                                        )
                                        )

                                }

                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.End
                                ) {
                                    // This is hint text only. The range 1-65535 is the span of an
                                    // unsigned 16-bit number without zero.
                                    Text(
                                        text = "(1-65535)",
                                        color = colorResource(R.color.text2),
                                        fontSize = 12.sp
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.height(20.dp))

                            Column(
                                Modifier.fillMaxWidth()
                            ) {

                                Row(
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = "Номер группы (Minor)",
                                        modifier = Modifier.padding(end = 10.dp),
                                        color = colorResource(R.color.text1),
                                        fontSize = 15.sp
                                    )

                                    Spacer(Modifier.weight(1f))

                                    // Minor input, built the same way as Major. Raw text goes to
                                    // the view model on every change, and the field is enabled
                                    // only for a confirmed password with advProtocolSelected at 1.
                                    TextField(
                                        value = settingsUiState.iBeaconMinorGroupRawValue,
                                        enabled =
                                            sharedUiState.isPasswordConfirmed == true &&
                                                    settingsUiState.advProtocolSelected == 1,
                                        onValueChange = { viewModel.onIBeaconMinorGroupRawValueChanged(it) },
                                        singleLine = true,
                                        modifier = Modifier
                                            .widthIn(max = 180.dp)
                                            .focusRequester(focusRequester)
                                            .onFocusChanged {
                                                // Losing focus passes the raw Minor text to
                                                // onIBeaconMinorGroupChanged. Tapping empty space,
                                                // pressing Done or pressing Save all cause that loss
                                                // of focus.
                                                if (!it.isFocused) {
                                                    viewModel.onIBeaconMinorGroupChanged(settingsUiState.iBeaconMinorGroupRawValue)
                                                }
                                            },
                                        textStyle = androidx.compose.ui.text.TextStyle(
                                            fontSize = 15.sp),
                                        keyboardOptions = KeyboardOptions(
                                            keyboardType = KeyboardType.Number,
                                            imeAction = ImeAction.Done
                                        ),
                                        keyboardActions = KeyboardActions(
                                            onDone = {
                                                keyboardController?.hide()
                                                focusManager.clearFocus()
                                            }
                                        ),
                                        colors = TextFieldDefaults.colors(
                                            focusedContainerColor = colorResource(R.color.secondary),
                                            unfocusedContainerColor = colorResource(R.color.secondary),
                                            disabledContainerColor = colorResource(R.color.text2)
                                        )
                                    )
                                }

                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.End
                                ) {
                                    Text(
                                        text = "(1-65535)",
                                        color = colorResource(R.color.text2),
                                        fontSize = 12.sp
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.height(20.dp))

                            Column(
                                Modifier.fillMaxWidth()
                            ) {

                                Row(
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = "UUID",
                                        modifier = Modifier.padding(end = 10.dp),
                                        color = colorResource(R.color.text1),
                                        fontSize = 15.sp
                                    )

                                    Spacer(Modifier.weight(1f))

                                    // A complete UUID is 32 hex characters; anything else is shown in red
                                    val focusedTextColor =
                                        if (settingsUiState.iBeaconUuid.length == 32)
                                            // Both colours use the same length test, so a UUID of
                                            // the wrong length stays red whether or not the field
                                            // has focus.
                                            MaterialTheme.typography.bodyMedium.color
                                        else Color.Red

                                    val unfocusedTextColor =
                                        if (settingsUiState.iBeaconUuid.length == 32)
                                            MaterialTheme.typography.bodyMedium.color
                                        else Color.Red

                                    // The UUID input uses the default keyboard rather than a
                                    // numeric one, because hex text includes letters. Every change
                                    // goes to onIBeaconUuidChanged. The length of the stored value
                                    // controls both the red text and the save button.
                                    TextField(
                                        value = settingsUiState.iBeaconUuid,
                                        enabled =
                                            sharedUiState.isPasswordConfirmed == true &&
                                                    settingsUiState.advProtocolSelected == 1,
                                        onValueChange = { viewModel.onIBeaconUuidChanged(it) },
                                        singleLine = true,
                                        modifier = Modifier
                                            .focusRequester(focusRequester)
                                            .widthIn(max = 300.dp)
                                            .fillMaxWidth()
                                            .onFocusChanged {
                                                if (!it.isFocused) {
                                                    // When the field loses focus, the current UUID text
                                                    // is passed to onIBeaconUuidFocusLost. The same loss
                                                    // of focus is triggered by Done, by tapping empty
                                                    // space and by pressing Save.
                                                    viewModel.onIBeaconUuidFocusLost(settingsUiState.iBeaconUuid)
                                                }
                                            },
                                        textStyle = androidx.compose.ui.text.TextStyle(
                                            fontSize = 15.sp),
                                        keyboardOptions =
                                            KeyboardOptions(
                                                imeAction = ImeAction.Done
                                            ),
                                        keyboardActions = KeyboardActions(
                                            onDone = {
                                                keyboardController?.hide()
                                                focusManager.clearFocus()
                                            }
                                        ),
                                        colors = TextFieldDefaults.colors(
                                            focusedTextColor = focusedTextColor,
                                            unfocusedTextColor = unfocusedTextColor,
                                            focusedContainerColor = colorResource(R.color.secondary),
                                            unfocusedContainerColor = colorResource(R.color.secondary),
                                            disabledContainerColor = colorResource(R.color.text2)
                                        )
                                    )
                                }

                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.End
                                ) {
                                    // The hint matches the 32-character rule: 16 bytes written as
                                    // hex take two characters each, and 16 × 2 = 32.
                                    Text(
                                        text = "(16 байт)",
                                        color = colorResource(R.color.text2),
                                        fontSize = 12.sp
                                    )
                                }
                            }

                            // Counter dialog for the interval in seconds, limited to 1..10 and
                            // opened at the current advIntervalValue. Closing leaves the value
                            // unchanged. Confirming hides the dialog and passes the picked number
                            // to onAdvIntervalChanged.
                            if (isShowAdvIntervalDialog.value) {
                                CounterDialogView(
                                    onCloseEvent = { isShowAdvIntervalDialog.value = false },
                                    onConfirmEvent = { value ->
                                        isShowAdvIntervalDialog.value = false
                                        viewModel.onAdvIntervalChanged(value)
                                    },
                                    min = 1,
                                    max = 10,
                                    selectedValue = settingsUiState.advIntervalValue
                                )
                            }
                        } else {
                            // Legacy layout: only the protocol row, narrowed to 150 dp, using the
                            // two-entry list.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "Протокол",
                                    modifier = Modifier.padding(end = 10.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 15.sp
                                )

                                Spacer(Modifier.weight(1f))

                                // Shares protocolExpanded and protocolSelected with the V2 data
                                // type menu, so the same state fields drive whichever layout is
                                // shown.
                                ExposedDropdownMenuBox(
                                    expanded = settingsUiState.protocolExpanded,
                                    onExpandedChange = {
                                        if (sharedUiState.isPasswordConfirmed == true) {
                                            viewModel.onProtocolExpandedChanged(!settingsUiState.protocolExpanded)
                                        }
                                    },
                                    modifier = Modifier.widthIn(max = 150.dp)
                                ) {
                                    TextField(
                                        value = legacySensorProtocolDataTypes.getOrElse(settingsUiState.protocolSelected) { "" },
                                        onValueChange = {},
                                        readOnly = true,
                                        enabled = sharedUiState.isPasswordConfirmed == true,
                                        singleLine = true,
                                        textStyle = TextStyle(fontSize = 15.sp),
                                        modifier = Modifier.menuAnchor()
                                    )
                                    ExposedDropdownMenu(
                                        expanded = settingsUiState.protocolExpanded,
                                        onDismissRequest = { viewModel.onProtocolExpandedChanged(false) }
                                    ) {
                                        // Index 0 is applied directly. Index 1 is held back until
                                        // the user accepts the warning dialog, whose confirm
                                        // callback then calls onProtocolSelectedChanged(1).
                                        legacySensorProtocolDataTypes.forEachIndexed { index, item ->
                                            DropdownMenuItem(
                                                text = { Text(text = item) },
                                                onClick = {
                                                    // The closed type needs an explicit confirmation first
                                                    if (index == 1) {
                                                        isShowClosedProtocolWarning.value = true
                                                    } else {
                                                        viewModel.onProtocolSelectedChanged(index)
                                                    }
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(20.dp))

                        // Save asks for confirmation before writing. Clearing focus first makes
                        // any field still being edited pass its text to the view model before the
                        // dialog appears. The button is enabled when the password is confirmed and
                        // either advProtocolSelected is 0, or it is 1 with a 32-character UUID,
                        // because && binds tighter than ||. Example: mode 1 with a 31-character
                        // UUID stays disabled, while mode 0 is enabled whatever the UUID holds.
                        Button(
                            onClick = {
                                focusManager.clearFocus()
                                isShowSaveSettingsDialog.value = true
                            },
                            enabled =
                                sharedUiState.isPasswordConfirmed == true &&
                                        (settingsUiState.advProtocolSelected == 0 ||
                                                settingsUiState.advProtocolSelected == 1 &&
                                                settingsUiState.iBeaconUuid.length == 32),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.green),
                                disabledContainerColor = colorResource(R.color.text3)
                            ),
                            shape = MaterialTheme.shapes.small
                        ) {
                            Text(
                                text = "СОХРАНИТЬ",
                                modifier = Modifier.padding(vertical = 5.dp),
                                fontSize = 15.sp,
                                color = Color.White
                            )
                        }

                        Spacer(modifier = Modifier.height(20.dp))
                    }

                    // The sign-in banner appears only while the password is not confirmed and the
                    // three-second window is still open. Once the timer sets isNeedAuthShow to
                    // false, the banner stays hidden for this composition, even if the user is
                    // still locked out.
                    if (
                        !(sharedUiState.isPasswordConfirmed == true) &&
                        isNeedAuthShow
                    ) {
                        Row(
                            modifier = Modifier
                                .widthIn(max = 500.dp)
                                .align(Alignment.BottomCenter)
                                .padding(bottom = 20.dp)
                        ) {
                            // The banner's callback opens the password dialog, using the same
                            // not-confirmed check as the lock icon.
                            NeedAuthView(
                                {
                                    if (sharedUiState.isPasswordConfirmed != true) {
                                        isShowAuthDialog.value = true
                                    }
                                }
                            )
                        }
                    }
                }
        }

        // While the link is still being set up, a full overlay covers the form. isSecondStep
        // follows isRequestServices, and the overlay's back action leaves through onBackClick.
        if (sharedUiState.connectionState ==
            BleDeviceConnectionState.CONNECTING
        ) {
            DeviceConnectionView(
                isSecondStep = sharedUiState.isRequestServices,
                onBackClick = onBackClick
            )
        }

        // Password dialog. Confirming hides it and passes the entered text to viewModel.auth. The
        // outcome arrives later through passwordConfirmedPopupStatus and is shown by the toast
        // effect below.
        if (isShowAuthDialog.value) {
            AuthDialogView(
                onCloseEvent = { isShowAuthDialog.value = false },
                onConfirmEvent = { password ->
                    isShowAuthDialog.value = false
                    viewModel.auth(password)
                }
            )
        }

        // Warning for the closed type in the legacy menu. Cancelling keeps the previous selection;
        // only confirming stores index 1. The text says the closed type is meant for connected
        // mode and that the sensor will no longer appear on the scan screen.
        if (isShowClosedProtocolWarning.value) {
            ConfirmDialogView(
                onCloseEvent = {
                    isShowClosedProtocolWarning.value = false
                },
                onConfirmEvent = {
                    isShowClosedProtocolWarning.value = false
                    viewModel.onProtocolSelectedChanged(1)
                },
                text = "Тип данных \"Закрытый\" предназначен для работы в режиме" +
                        " коннекта с устройством. Датчик не будет отображаться на экране сканирования." +
                        " Активировать тип данных \"Закрытый\"?"
            )
        }

        // Final step of saving. The write starts only from this confirm callback, and its result
        // comes back through isSettingsUpdated.
        if (isShowSaveSettingsDialog.value) {
            ConfirmDialogView(
                onCloseEvent = {
                    isShowSaveSettingsDialog.value = false
                },
                onConfirmEvent = {
                    isShowSaveSettingsDialog.value = false
                    viewModel.saveSettings()
                }
            )
        }
    }

    // Keyed on Unit, so this runs once each time the screen enters composition. It reads the state
    // as it is at that moment, and hides the banner 3 s later.
    LaunchedEffect(Unit) {
        if (
            !(sharedUiState.isPasswordConfirmed == true) &&
            isNeedAuthShow
        ) {
            // The timer runs in the composition scope, so leaving the screen within three seconds
            // cancels it before it changes the flag.
            coroutineScope.launch {
                delay(3000)
                isNeedAuthShow = false
            }
        }
    }

    // Runs each time isSettingsReceived changes and calls readSettings only when the value is
    // true. Any other value does nothing, and the effect does not run again while the value stays
    // true.
    LaunchedEffect(sharedUiState.isSettingsReceived) {
        if (sharedUiState.isSettingsReceived == true) {
            viewModel.readSettings()
        }
    }

    // Keyed on the authentication result. true shows a success toast and false shows a
    // wrong-password toast; in both cases the status is then passed to
    // clearPasswordConfirmedPopupStatus. Any other value shows nothing. The effect reruns only
    // when the key changes, so the same result can show again only after the key has moved away
    // from it.
    LaunchedEffect(sharedUiState.passwordConfirmedPopupStatus) {
        val status = sharedUiState.passwordConfirmedPopupStatus
        if (status == true) {
            Toast.makeText(context, "Успешная авторизация", Toast.LENGTH_SHORT).show()
            viewModel.clearPasswordConfirmedPopupStatus()
        } else if (status == false) {
            Toast.makeText(context, "Неверный пароль", Toast.LENGTH_SHORT).show()
            viewModel.clearPasswordConfirmedPopupStatus()
        }
    }

    // Same pattern for the save result started from the save dialog: a toast for true or for
    // false, followed by clearSettingsUpdatedFlag.
    LaunchedEffect(sharedUiState.isSettingsUpdated) {
        val updated = sharedUiState.isSettingsUpdated
        if (updated == true) {
            Toast.makeText(context, "Настройки сохранены", Toast.LENGTH_SHORT).show()
            viewModel.clearSettingsUpdatedFlag()
        } else if (updated == false) {
            Toast.makeText(context, "Не удалось сохранить настройки", Toast.LENGTH_SHORT).show()
            viewModel.clearSettingsUpdatedFlag()
        }
    }

    // Same pattern for isCommandSent: a toast for true or for false, followed by
    // clearCommandSentFlag.
    LaunchedEffect(sharedUiState.isCommandSent) {
        val sent = sharedUiState.isCommandSent
        if (sent == true) {
            Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()
            viewModel.clearCommandSentFlag()
        } else if (sent == false) {
            Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT).show()
            viewModel.clearCommandSentFlag()
        }
    }

    // System back. While connecting, it leaves through onBackClick, matching the overlay.
    // Otherwise it goes to the main tab through onMainClick.
    BackHandler {
        if (
            sharedUiState.connectionState ==
            BleDeviceConnectionState.CONNECTING
        ) {
            onBackClick()
        } else {
            onMainClick()
        }
    }
}

private fun readBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Each preview builds a fresh view model on a bare Application to render the screen. The three
 * previews differ only in device size: normal, very small and very wide.
 */
@Preview
@Composable
fun BtsSensorSettingsViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorSettingsView(viewModel = BtsSharedViewModel(Application()))
    }
}

/**
 * At 200 by 300 dp the form is much taller than the screen, which exercises the vertical scroll of
 * the column.
 */
@Preview(device = "spec:width=200dp,height=300dp,dpi=480")
@Composable
fun BtsSensorSettingsViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorSettingsView(viewModel = BtsSharedViewModel(Application()))
    }
}

/**
 * At 1920 dp wide, the 500 dp cap keeps the form centred instead of stretched across the screen.
 */
@Preview(device = "spec:width=1920dp,height=1080dp,dpi=480")
@Composable
fun BtsSensorSettingsViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorSettingsView(viewModel = BtsSharedViewModel(Application()))
    }
}

private fun sharedStateValue(state: State<BtsSensorSharedState>): BtsSensorSharedState {
    return state.value
}

private fun viewStateValue(state: State<BtsSensorSettingsViewState>): BtsSensorSettingsViewState {
    return state.value
}

/*
 * Renders the settings screen of an HLS sensor as a Compose form and routes every edit, save and
 * calibration request through HlsSharedViewModel. Two state flows from the view model supply the
 * shared sensor state and the settings form state, and every control reads them through `.value`.
 * Each control is locked until `isPasswordConfirmed` is true. Local flags decide which confirm,
 * counter or auth dialog is shown. Confirming a calibration records the command, takes a settings
 * checkpoint and sends the command; later LaunchedEffects keyed on view model flags show toasts
 * for each result and then call the view model to clear the flag.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.draw.clip
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.ui.graphics.Color

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.CounterDialogView
import com.gardato.arnavisensorconfigurator.compose.hls.navigationBar.HlsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.HlsCommands
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Settings screen of an HLS sensor: the settings form, its dropdowns and buttons,
// and the dialogs and side effects that follow from them.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HlsSensorSettingsView(viewModel: HlsSharedViewModel, onMainClick: () -> Unit = {}, onServiceClick: () -> Unit = {}, onTableClick: () -> Unit = {}, onBackClick: () -> Unit = {}) {
    // Kept as a State rather than read once, so the lambdas below read `.value` at click time and
    // act on the latest values, not on those captured at composition.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()
    // Holds the form's values, option maps and expanded flags; the view model's `on...Changed`
    // callbacks update it, and the screen recomposes from it.
    val settingsUiState = viewModel.settingsUiState.collectAsStateWithLifecycle()
    // Scope tied to this composition; only the first LaunchedEffect uses it, to hide the need-auth
    // banner after a delay.
    val coroutineScope = rememberCoroutineScope()

    // Starts true and is set to false 600 ms after entry by the first LaunchedEffect. The banner
    // at the bottom shows only while this is true and the password is not confirmed.
    var isNeedAuthShow by remember { mutableStateOf(true) }
    // Each `isShow...` flag drives exactly one dialog drawn after the main Box. A button or menu
    // sets it true, and the dialog's close or confirm callback sets it false. They are held with
    // `remember`, so they reset whenever this screen leaves composition.
    var isShowClosedProtocolWarning by remember { mutableStateOf(false) }
    var isShowLevelFilterCounterDialog by remember { mutableStateOf(false) }
    var isShowSaveSettingsDialog by remember { mutableStateOf(false) }
    var isShowSetEmptyDialog by remember { mutableStateOf(false) }
    var isShowSetFullDialog by remember { mutableStateOf(false) }
    var isShowAutoCalibrateDialog by remember { mutableStateOf(false) }
    var isShowAuthDialog by remember { mutableStateOf(false) }

    val context = LocalContext.current
    val requester = remember { FocusRequester() }
    // Clearing focus through this manager fires the numeric fields' `onFocusChanged` handlers. The
    // Done key, the outer tap area and every action button do this.
    val manager = LocalFocusManager.current
    // Nullable when no software keyboard controller is available, so calls go through `?.` and
    // Done still clears focus without it.
    val controller = LocalSoftwareKeyboardController.current

    Box(modifier = Modifier.fillMaxSize()) {
        // Top bar is a centered title on the secondary color. The bottom navigation marks index 1
        // as the current tab and forwards the tab callbacks of this screen.
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp),
                ) {
                    Button(
                        onClick = {},
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                        ),
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp)
                    ) {}
                    Text(
                        text = "НАСТРОЙКИ",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                HlsSensorNavigationBarView(
                    selectedIndex = 1,
                    onMainClick = onMainClick,
                    onServiceClick = onServiceClick,
                    onTableClick = onTableClick,
                )
            },
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = colorResource(R.color.primary))
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding()
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { manager.clearFocus() }
            ) {
                // The content Box around this Column has an indication-less clickable that clears
                // focus, so a tap on empty space ends editing in the numeric fields. The Column
                // scrolls vertically, is capped at 500 dp and is centered at the top, so wide
                // screens get a narrow form.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    Spacer(modifier = Modifier.height(25.dp))
                    // Each settings row follows the same layout: a label, then a weighted Spacer
                    // that pushes the control to the right edge, then a control capped in width.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Тип данных",
                            color = colorResource(R.color.text1), fontSize = 15.sp,
                            modifier = Modifier.padding(end = 10.dp)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // The expanded flag lives in the view model's settings state. Toggling is
                        // ignored unless `isPasswordConfirmed` is exactly true, so a null or false
                        // password state keeps the menu shut even if the anchor is tapped.
                        ExposedDropdownMenuBox(
                            expanded = settingsUiState.value.protocolExpanded,
                            onExpandedChange = {
                                if (sharedUiState.value.isPasswordConfirmed == true)
                                    viewModel.onProtocolExpandedChanged(!settingsUiState.value.protocolExpanded)
                            },
                            modifier = Modifier.widthIn(max = 180.dp)
                        ) {
                            // Key 0 is held back from the view model here. The warning dialog
                            // commits it only on confirm, while any other key is written at once,
                            // and the menu collapses in both cases.
                            SettingsDropdown(
                                sharedUiState = sharedUiState,
                                expanded = settingsUiState.value.protocolExpanded,
                                options = settingsUiState.value.protocolOptions,
                                selected = settingsUiState.value.protocolSelected,
                                onDismiss = { viewModel.onProtocolExpandedChanged(false) },
                                onSelect = { key ->
                                    // "Закрытый" is chosen only through its warning
                                    if (key == 0) isShowClosedProtocolWarning = true
                                    else viewModel.onProtocolSelectedChanged(key)
                                    viewModel.onProtocolExpandedChanged(false)
                                },
                            )
                        }
                    }
                    // Interval and signal-power rows exist only when the sensor reports V2
                    // settings support. Hiding them removes their dialog flag from composition
                    // too, so it comes back false.
                    if (sharedUiState.value.isSettingsV2Supported) {
                        // Remembered inside the `if`, so this flag is discarded when
                        // `isSettingsV2Supported` turns false and starts over as false when the
                        // block returns.
                        var isShowIntervalDialog by remember { mutableStateOf(false) }
                        Spacer(modifier = Modifier.height(20.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "Интервал, секунд",
                                color = colorResource(R.color.text1), fontSize = 15.sp,
                                modifier = Modifier.padding(end = 10.dp)
                            )
                            Spacer(modifier = Modifier.weight(1f))
                            // `enabled = false` together with an empty `onValueChange` makes this
                            // a display only: no keyboard opens. The clickable modifier turns a
                            // tap into the counter dialog, and only the disabled colors ever
                            // apply, switched by password state so the field looks active or
                            // locked.
                            TextField(
                                String.format("%s", settingsUiState.value.advIntervalValue),
                                modifier = Modifier
                                    .widthIn(max = 180.dp)
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                    ) {
                                        // Same password gate as the dropdowns: without a confirmed
                                        // password the tap does nothing.
                                        if (sharedUiState.value.isPasswordConfirmed == true)
                                            isShowIntervalDialog = true
                                    },
                                onValueChange = {},
                                enabled = false,
                                textStyle = TextStyle(fontSize = 15.sp),
                                singleLine = true,
                                colors = TextFieldDefaults.colors(
                                    disabledTextColor = if (sharedUiState.value.isPasswordConfirmed == true) Color.Black
                                    else MaterialTheme.typography.bodyMedium.color,
                                    disabledContainerColor = if (sharedUiState.value.isPasswordConfirmed == true) colorResource(R.color.secondary)
                                    else colorResource(R.color.text2),
                                ),
                            )
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "Мощность сигнала",
                                color = colorResource(R.color.text1), fontSize = 15.sp,
                                modifier = Modifier.padding(end = 10.dp)
                            )
                            Spacer(modifier = Modifier.weight(1f))
                            // Signal-power menu: opening is gated on the password. Selecting
                            // writes the key and collapses the menu, with no extra confirmation
                            // step.
                            ExposedDropdownMenuBox(
                                expanded = settingsUiState.value.advPowerExpanded,
                                onExpandedChange = {
                                    if (sharedUiState.value.isPasswordConfirmed == true)
                                        viewModel.onAdvPowerExpandedChanged(!settingsUiState.value.advPowerExpanded)
                                },
                                modifier = Modifier.widthIn(max = 180.dp)
                            ) {
                                SettingsDropdown(
                                    sharedUiState = sharedUiState,
                                    expanded = settingsUiState.value.advPowerExpanded,
                                    options = settingsUiState.value.advPowerOptions,
                                    selected = settingsUiState.value.advPowerSelected,
                                    onDismiss = { viewModel.onAdvPowerExpandedChanged(false) },
                                    onSelect = { key ->
                                        viewModel.onAdvPowerSelectedChanged(key)
                                        viewModel.onAdvPowerExpandedChanged(false)
                                    },
                                )
                            }
                        }
                        // Counter limited to 1 through 10 and preselected with the current
                        // interval. Confirming writes the chosen value to the view model and
                        // closes the dialog, while cancelling leaves the value unchanged.
                        if (isShowIntervalDialog)
                            CounterDialogView(
                                onCloseEvent = { isShowIntervalDialog = false },
                                onConfirmEvent = { value ->
                                    viewModel.onAdvIntervalValueChanged(value)
                                    isShowIntervalDialog = false
                                },
                                min = 1,
                                max = 10,
                                selectedValue = settingsUiState.value.advIntervalValue,
                            )
                    }
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 20.dp),
                        color = colorResource(R.color.text3),
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Степень фильтрации",
                            color = colorResource(R.color.text1), fontSize = 15.sp,
                            modifier = Modifier.padding(end = 10.dp)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // A level filter of 0 is shown as the word "Авто", and any other value as
                        // its number. For example, 0 shows "Авто" and 7 shows "7". The dialog at
                        // the end allows 0 through 20.
                        TextField(
                            if (settingsUiState.value.levelFilterValue == 0) "Авто" else "${settingsUiState.value.levelFilterValue}",
                            modifier = Modifier
                                .widthIn(max = 150.dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                ) {
                                    // Opens the level-filter counter dialog, which is drawn
                                    // outside the scroll area, only when the password is
                                    // confirmed.
                                    if (sharedUiState.value.isPasswordConfirmed == true)
                                        isShowLevelFilterCounterDialog = true
                                },
                            onValueChange = { },
                            enabled = false,
                            textStyle = TextStyle(fontSize = 15.sp),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                disabledTextColor = if (sharedUiState.value.isPasswordConfirmed == true) Color.Black
                                else MaterialTheme.typography.bodyMedium.color,
                                disabledContainerColor = if (sharedUiState.value.isPasswordConfirmed == true) colorResource(R.color.secondary)
                                else colorResource(R.color.text2),
                            ),
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Диапазон уровня",
                            color = colorResource(R.color.text1), fontSize = 15.sp,
                            modifier = Modifier.padding(end = 10.dp)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Level-range menu is gated like the others. The field and menu content
                        // come from MaxLevelDropdown, which receives both states and the view
                        // model.
                        ExposedDropdownMenuBox(
                            expanded = settingsUiState.value.maxLevelExpanded,
                            onExpandedChange = {
                                if (sharedUiState.value.isPasswordConfirmed == true)
                                    viewModel.onMaxLevelExpandedChanged(!settingsUiState.value.maxLevelExpanded)
                            },
                            modifier = Modifier.widthIn(max = 150.dp)
                        ) {
                            MaxLevelDropdown(sharedUiState, settingsUiState, viewModel)
                        }
                    }
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 20.dp),
                        color = colorResource(R.color.text3),
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Сетевой адрес",
                            color = colorResource(R.color.text1), fontSize = 15.sp,
                            modifier = Modifier.padding(end = 10.dp)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // The raw text goes to the view model on every keystroke and is checked
                        // and committed when the field loses focus. Editable only with a confirmed
                        // password. Done hides the keyboard and drops focus.
                        TextField(
                            settingsUiState.value.netAddressRawValue,
                            modifier = Modifier
                                .widthIn(max = 150.dp)
                                .focusRequester(requester)
                                .onFocusChanged(NetAddressFocusChanged(viewModel, settingsUiState)),
                            onValueChange = NetAddressChanged(viewModel),
                            enabled = sharedUiState.value.isPasswordConfirmed == true,
                            textStyle = TextStyle(fontSize = 15.sp),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(onDone = {
                                controller?.hide()
                                manager.clearFocus()
                            }),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = colorResource(R.color.secondary),
                                unfocusedContainerColor = colorResource(R.color.secondary),
                                disabledContainerColor = colorResource(R.color.text2),
                            ),
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Режим RS485",
                            color = colorResource(R.color.text1), fontSize = 15.sp,
                            modifier = Modifier.padding(end = 10.dp)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Expansion, dismissal and the trailing icon here are supplied as values
                        // built from the view model and the states, instead of inline lambdas as
                        // in the other menus.
                        ExposedDropdownMenuBox(
                            expanded = settingsUiState.value.rs485ModeExpanded,
                            onExpandedChange = Rs485ModeToggled(viewModel, sharedUiState, settingsUiState),
                            modifier = Modifier.widthIn(max = 150.dp)
                        ) {
                            // Selecting an RS485 mode writes the key and collapses the menu
                            // directly, with no confirmation dialog.
                            SettingsDropdown(
                                sharedUiState = sharedUiState,
                                expanded = settingsUiState.value.rs485ModeExpanded,
                                options = settingsUiState.value.rs485ModeOptions,
                                selected = settingsUiState.value.rs485ModeSelected,
                                onDismiss = CollapseRs485Menu(viewModel),
                                onSelect = { key ->
                                    viewModel.onRs485ModeSelectedChanged(key)
                                    viewModel.onRs485ModeExpandedChanged(false)
                                },
                                trailingIcon = { Rs485TrailingIcon(settingsUiState) },
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Режим выхода",
                            color = colorResource(R.color.text1), fontSize = 15.sp,
                            modifier = Modifier.padding(end = 10.dp)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        ExposedDropdownMenuBox(
                            expanded = settingsUiState.value.freqModeExpanded,
                            onExpandedChange = {
                                if (sharedUiState.value.isPasswordConfirmed == true)
                                    viewModel.onFreqModeExpandedChanged(!settingsUiState.value.freqModeExpanded)
                            },
                            modifier = Modifier.widthIn(max = 150.dp)
                        ) {
                            // `FreqModeDropdownField(...)` is called first, and its result is then
                            // invoked with the ExposedDropdownMenuBox scope (`this`) as argument.
                            FreqModeDropdownField(sharedUiState, settingsUiState, viewModel)(this)
                        }
                    }
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 20.dp),
                        color = colorResource(R.color.text3),
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Счетчик \"Полный\"",
                            color = colorResource(R.color.text1), fontSize = 15.sp,
                            modifier = Modifier.padding(end = 10.dp)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Same pattern as the network address: raw text is passed on at each
                        // keystroke, committed on focus loss, and is editable only once the
                        // password is confirmed.
                        TextField(
                            settingsUiState.value.maxCounterRawValue,
                            modifier = Modifier
                                .widthIn(max = 150.dp)
                                .focusRequester(requester)
                                .onFocusChanged(MaxCounterFocusChange(viewModel, settingsUiState)),
                            onValueChange = MaxCounterValueChange(viewModel),
                            enabled = sharedUiState.value.isPasswordConfirmed == true,
                            textStyle = TextStyle(fontSize = 15.sp),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(onDone = {
                                controller?.hide()
                                manager.clearFocus()
                            }),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = colorResource(R.color.secondary),
                                unfocusedContainerColor = colorResource(R.color.secondary),
                                disabledContainerColor = colorResource(R.color.text2),
                            ),
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Счетчик \"Пустой\"",
                            color = colorResource(R.color.text1), fontSize = 15.sp,
                            modifier = Modifier.padding(end = 10.dp)
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Raw text for the empty counter goes straight to the view model and is
                        // committed on focus loss. Done closes the keyboard and clears focus like
                        // the other numeric fields.
                        TextField(
                            settingsUiState.value.minCounterRawValue,
                            modifier = Modifier
                                .widthIn(max = 150.dp)
                                .focusRequester(requester)
                                .onFocusChanged(MinCounterFocusChange(viewModel, settingsUiState)),
                            onValueChange = MinCounterValueChange(viewModel),
                            enabled = sharedUiState.value.isPasswordConfirmed == true,
                            textStyle = TextStyle(fontSize = 15.sp),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(onDone = {
                                controller?.hide()
                                manager.clearFocus()
                            }),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = colorResource(R.color.secondary),
                                unfocusedContainerColor = colorResource(R.color.secondary),
                                disabledContainerColor = colorResource(R.color.text2),
                            ),
                        )
                    }
                    Spacer(modifier = Modifier.height(40.dp))
                    // Clears focus before showing the confirm dialog, so the numeric fields'
                    // focus-loss handlers run before any save can be confirmed.
                    Button(
                        onClick = {
                            manager.clearFocus()
                            isShowSaveSettingsDialog = true
                        },
                        enabled = sharedUiState.value.isPasswordConfirmed == true,
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.green),
                            disabledContainerColor = colorResource(R.color.text3),
                        ),
                    ) {
                        Text(stringResource(R.string.hlsSensorServiceSettingsButtonSaveTitle))
                    }
                    Spacer(modifier = Modifier.height(30.dp))
                    Text(
                        text = "КАЛИБРОВКА",
                        color = colorResource(R.color.text1), fontSize = 18.sp,
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // Two calibration cards share the row equally through `weight(1f)`. Their
                    // background switches between two colors by password state, to show whether
                    // they can be used.
                    Row {
                        Column(
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(
                                    color = colorResource(
                                        if (sharedUiState.value.isPasswordConfirmed == true) R.color.primary_light
                                        else R.color.primary_variant
                                    )
                                )
                                .padding(horizontal = 15.dp, vertical = 15.dp)
                                .weight(1f),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = "Пустой",
                                fontSize = 16.sp,
                                color = colorResource(R.color.text1)
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                            Image(
                                painterResource(R.drawable.calibrating_empty),
                                contentDescription = null,
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                            // Only opens a confirm dialog. The empty-status command is sent from
                            // that dialog's confirm callback.
                            Button(
                                onClick = {
                                    manager.clearFocus()
                                    isShowSetEmptyDialog = true
                                },
                                enabled = sharedUiState.value.isPasswordConfirmed == true,
                                shape = MaterialTheme.shapes.small,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(R.color.green),
                                    disabledContainerColor = colorResource(R.color.text3),
                                ),
                                contentPadding = PaddingValues(0.dp),
                            ) {
                                Text(stringResource(R.string.hlsSensorServiceSettingsCalibrateSetButtonTitle))
                            }
                        }
                        Spacer(modifier = Modifier.width(10.dp))
                        Column(
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(
                                    color = colorResource(
                                        if (sharedUiState.value.isPasswordConfirmed == true) R.color.primary_light
                                        else R.color.primary_variant
                                    )
                                )
                                .padding(horizontal = 15.dp, vertical = 15.dp)
                                .weight(1f),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = "Полный",
                                fontSize = 16.sp,
                                color = colorResource(R.color.text1)
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                            Image(
                                painterResource(R.drawable.calibrating_full),
                                contentDescription = null,
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                            // Mirror of the empty card: opens the full-status confirm dialog after
                            // clearing focus.
                            Button(
                                onClick = {
                                    manager.clearFocus()
                                    isShowSetFullDialog = true
                                },
                                enabled = sharedUiState.value.isPasswordConfirmed == true,
                                shape = MaterialTheme.shapes.small,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(R.color.green),
                                    disabledContainerColor = colorResource(R.color.text3),
                                ),
                                contentPadding = PaddingValues(0.dp),
                            ) {
                                Text(stringResource(R.string.hlsSensorServiceSettingsCalibrateSetButtonTitle))
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // Automatic calibration without fuel is offered only when `sensorHwValue` is
                    // at least 6. A value of 5 hides the button and 6 shows it, and the button is
                    // still disabled until the password is confirmed.
                    if (sharedUiState.value.sensorHwValue >= 6) {
                        Button(
                            onClick = {
                                manager.clearFocus()
                                isShowAutoCalibrateDialog = true
                            },
                            enabled = sharedUiState.value.isPasswordConfirmed == true,
                            shape = MaterialTheme.shapes.small,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.green),
                                disabledContainerColor = colorResource(R.color.text3),
                            ),
                        ) {
                            Text(stringResource(R.string.hlsSensorServiceSettingsCalibrateAutoTitle))
                        }
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                }
                // Both conditions must hold: no confirmed password, and the 600 ms window after
                // entry has not yet closed.
                if (sharedUiState.value.isPasswordConfirmed != true && isNeedAuthShow)
                    Row(
                        modifier = Modifier
                            .widthIn(max = 500.dp)
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 20.dp),
                    ) {
                        // Each tap flips the auth dialog flag, so a second tap while the dialog is
                        // open closes it.
                        NeedAuthView {
                            isShowAuthDialog = !isShowAuthDialog
                        }
                    }
            }
        }
    }
    // Connection overlay is drawn only while the device state is CONNECTING. `isRequestServices`
    // selects its second step, and its back action leaves through `onBackClick`.
    if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) {
        DeviceConnectionView(
            isSecondStep = sharedUiState.value.isRequestServices,
            onBackClick = { onBackClick() },
        )
    }
    // Level-filter counter runs from 0 to 20, preselected with the current value, where 0 is the
    // value displayed as "Авто" in the form.
    if (isShowLevelFilterCounterDialog)
        CounterDialogView(
            onCloseEvent = { isShowLevelFilterCounterDialog = false },
            onConfirmEvent = { value ->
                viewModel.onLevelFilterValueChanged(value)
                isShowLevelFilterCounterDialog = false
            },
            min = 0,
            max = 20,
            selectedValue = settingsUiState.value.levelFilterValue,
        )
    // The dialog is closed before `auth` is called. Success or failure comes back later through
    // `passwordConfirmedPopupStatus` and is reported by the effect that watches it.
    if (isShowAuthDialog)
        AuthDialogView(
            onCloseEvent = { isShowAuthDialog = false },
            onConfirmEvent = { password ->
                isShowAuthDialog = false
                viewModel.auth(password)
            }
        )
    // Only this confirm path sets protocol key 0; cancelling leaves the previous protocol
    // selected.
    if (isShowClosedProtocolWarning)
        ConfirmDialogView(
            onCloseEvent = { isShowClosedProtocolWarning = false },
            onConfirmEvent = {
                isShowClosedProtocolWarning = false
                viewModel.onProtocolSelectedChanged(0)
            },
            text = "Тип данных \"Закрытый\" предназначен для работы в режиме коннекта с устройством. Датчик не будет отображаться на экране сканирования. Активировать тип данных \"Закрытый\"?"
        )
    // The save outcome is not handled here. It arrives as `isSettingsUpdated` and is shown by its
    // LaunchedEffect.
    if (isShowSaveSettingsDialog)
        ConfirmDialogView(
            onCloseEvent = { isShowSaveSettingsDialog = false },
            onConfirmEvent = {
                isShowSaveSettingsDialog = false
                viewModel.saveSettings()
            },
        )
    // The order matters: the command is recorded and a checkpoint is taken before sending, so that
    // when settings arrive next, the `isSettingsReceived` effect knows which command to report and
    // has a baseline to compare against.
    if (isShowSetEmptyDialog) {
        ConfirmDialogView(
            onCloseEvent = { isShowSetEmptyDialog = false },
            onConfirmEvent = {
                isShowSetEmptyDialog = false
                viewModel.setLastUsedCommand(HlsCommands.SET_EMPTY_STATUS)
                viewModel.checkpointSettingsData()
                viewModel.sendEmptyStatusCommand()
            },
        )
    }
    // Same three-step order as the empty command, with SET_FULL_STATUS recorded before the
    // checkpoint and the send.
    if (isShowSetFullDialog) {
        ConfirmDialogView(
            onCloseEvent = { isShowSetFullDialog = false },
            onConfirmEvent = {
                isShowSetFullDialog = false
                viewModel.setLastUsedCommand(HlsCommands.SET_FULL_STATUS)
                viewModel.checkpointSettingsData()
                viewModel.sendFullStatusCommand()
            },
        )
    }
    // Same three-step order, for calibration without fuel; this dialog is reachable only from the
    // button shown for hardware value 6 and up.
    if (isShowAutoCalibrateDialog) {
        ConfirmDialogView(
            onCloseEvent = { isShowAutoCalibrateDialog = false },
            onConfirmEvent = {
                isShowAutoCalibrateDialog = false
                viewModel.setLastUsedCommand(HlsCommands.CALIBRATE_WITHOUT_FUEL)
                viewModel.checkpointSettingsData()
                viewModel.sendCalibrateWithoutFuelCommand()
            },
        )
    }
    // Keyed on Unit, so it runs once each time the screen enters composition. It starts the banner
    // timer only if the banner would be visible.
    LaunchedEffect(Unit) {
        if (sharedUiState.value.isPasswordConfirmed != true && isNeedAuthShow) {
            coroutineScope.launch {
                // Waits 600 ms before hiding the banner. The job runs in the composition's
                // coroutine scope rather than the effect's own.
                delay(600)
                isNeedAuthShow = false
            }
        }
    }
    // Restarts whenever `isSettingsReceived` changes but acts only on true. It always reads V1
    // settings; a recorded command additionally gets a toast if the checkpoint comparison reports
    // a change.
    LaunchedEffect(sharedUiState.value.isSettingsReceived) {
        if (sharedUiState.value.isSettingsReceived == true) {
            viewModel.readSettingsV1()
            sharedUiState.value.lastUsedCommand?.let {
                // Compared after `readSettingsV1` has run. For example, after "Set empty" is
                // confirmed and settings arrive, a changed checkpoint gives the toast, while an
                // unchanged one stays silent.
                val isCheckMessage = viewModel.isLastCheckpointSettingsDataChanged()
                when (it) {
                    HlsCommands.SET_EMPTY_STATUS -> {
                        if (isCheckMessage)
                            Toast.makeText(
                                context,
                                "Команда \"Установить пустой\" выполнена",
                                Toast.LENGTH_SHORT
                            ).show()
                    }

                    HlsCommands.SET_FULL_STATUS -> {
                        if (isCheckMessage)
                            Toast.makeText(
                                context,
                                "Команда \"Установить полный\" выполнена",
                                Toast.LENGTH_SHORT
                            ).show()
                    }

                    HlsCommands.CALIBRATE_WITHOUT_FUEL -> {
                        if (isCheckMessage)
                            Toast.makeText(
                                context,
                                "Команда \"Откалибровать без топлива\" выполнена",
                                Toast.LENGTH_SHORT
                            ).show()
                    }

                    else -> {}
                }
                // Clears the command and the checkpoint whatever the command was, including those
                // matched by `else`, so a later settings arrival does not report the same command
                // again.
                viewModel.setLastUsedCommand(null)
                viewModel.clearLastCheckpointSettingsData()
            }
        }
    }
    // V2 settings are read separately, whenever their own received flag turns true; this is
    // independent of any pending command.
    LaunchedEffect(sharedUiState.value.isSettingsV2Received) {
        if (sharedUiState.value.isSettingsV2Received == true) {
            viewModel.readSettingsV2()
        }
    }
    // Null means there is nothing to report; true or false chooses the toast. The effect reruns
    // only when this key changes, so the status is cleared right after each toast.
    LaunchedEffect(sharedUiState.value.passwordConfirmedPopupStatus) {
        sharedUiState.value.passwordConfirmedPopupStatus?.let {
            if (it)
                Toast.makeText(
                    context,
                    "Успешная авторизация",
                    Toast.LENGTH_SHORT
                ).show()
            else
                Toast.makeText(
                    context,
                    "Неверный пароль",
                    Toast.LENGTH_SHORT
                ).show()
            viewModel.clearPasswordConfirmedPopupStatus()
        }
    }
    // Reports the outcome of `saveSettings`, which is started from the save confirm dialog. Null
    // does nothing, and the flag is cleared after the toast.
    LaunchedEffect(sharedUiState.value.isSettingsUpdated) {
        sharedUiState.value.isSettingsUpdated?.let {
            if (it)
                Toast.makeText(
                    context,
                    "Настройки сохранены",
                    Toast.LENGTH_SHORT
                ).show()
            else
                Toast.makeText(
                    context,
                    "Не удалось сохранить настройки",
                    Toast.LENGTH_SHORT
                ).show()
            viewModel.clearSettingsUpdatedFlag()
        }
    }
    // Reports whether a calibration command was sent: true gives "sent", false gives "failed", and
    // null does nothing. The flag is then cleared so the next result is reported too.
    LaunchedEffect(sharedUiState.value.isCommandSent) {
        sharedUiState.value.isCommandSent?.let {
            if (it)
                Toast.makeText(
                    context,
                    "Команда отправлена",
                    Toast.LENGTH_SHORT
                ).show()
            else
                Toast.makeText(
                    context,
                    "Не удалось отправить команду",
                    Toast.LENGTH_SHORT
                ).show()
            viewModel.clearCommandSentFlag()
        }
    }
    // System back leaves through `onBackClick` while the connection overlay is up, and otherwise
    // goes to the main tab through `onMainClick`.
    BackHandler {
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) {
            onBackClick()
        } else {
            onMainClick()
        }
    }
}

// Read-only field and menu of one settings dropdown, in the form of MaxLevelDropdown
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.SettingsDropdown(
    sharedUiState: State<HlsSensorSharedState>,
    expanded: Boolean,
    options: Map<Int, String>,
    selected: Int,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit,
    trailingIcon: @Composable () -> Unit = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
) {
    // Read-only anchor that shows the label for `selected`. A key missing from `options` shows
    // empty text; for example, `selected = 2` with keys 0 and 1 shows nothing. `menuAnchor` makes
    // taps on it call the box's `onExpandedChange`. It is disabled without a confirmed password.
    OutlinedTextField(
        readOnly = true,
        value = options[selected] ?: "",
        onValueChange = {},
        enabled = sharedUiState.value.isPasswordConfirmed == true,
        textStyle = TextStyle(fontSize = 15.sp),
        modifier = Modifier
            .menuAnchor()
            .height(55.dp),
        trailingIcon = trailingIcon,
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = colorResource(R.color.secondary),
            unfocusedContainerColor = colorResource(R.color.secondary),
            disabledContainerColor = colorResource(R.color.text2),
        ),
    )
    // Shown while `expanded` is true. A tap outside calls `onDismiss`, which in every caller
    // collapses the matching expanded flag in the view model.
    ExposedDropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier.background(Color.White),
    ) {
        // Items appear in the map's iteration order. Each item passes its Int key, not its label,
        // to `onSelect`, so callers store and compare keys only.
        options.forEach { option ->
            DropdownMenuItem(
                text = { Text(option.value) },
                onClick = { onSelect(option.key) },
            )
        }
    }
}

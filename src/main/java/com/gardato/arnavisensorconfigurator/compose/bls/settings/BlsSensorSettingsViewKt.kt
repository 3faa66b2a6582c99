/*
 * Edits and calibrates a BLS sensor. It reads the shared and settings states of
 * BlsSharedViewModel, renders the settings rows, a save button and calibration cards, and forwards
 * every change or command to the view model. Editing is gated by isConfirmed: dropdowns refuse to
 * open, and fields, buttons and cards stay disabled until the password is confirmed through the
 * lock button or the hint at the bottom. Choices that need a confirmation or a number raise local
 * boolean flags, which show a dialog stacked over the Scaffold. Results come back later as flags
 * in the shared state; LaunchedEffects keyed on those flags show toasts, reload settings and then
 * ask the view model to clear them.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import android.widget.Toast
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bls.navigationBar.BlsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.bls.service.LockIconContent
import com.gardato.arnavisensorconfigurator.compose.bls.service.hideNeedAuthAfterDelay
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.CounterDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.BlsCommands
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

// Settings screen of a BLS sensor. Button labels come from `ComposableSingletons$BlsSensorSettingsViewKt`.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BlsSensorSettingsView(
    viewModel: BlsSharedViewModel,
    onMainClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    onTableClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
) {
    // Shared state carries the connection, authorization and result flags; the settings state
    // below carries the editable values and the dropdown expansion flags.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()
    val settingsUiState = viewModel.settingsUiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Supplies the content lambdas of the save, calibration and auto-calibrate buttons.
    val labels = `ComposableSingletons$BlsSensorSettingsViewKt`

    // These flags are local to the screen and held with remember, so they survive recomposition
    // but reset when the composable leaves composition or the activity is recreated. The hint flag
    // starts true, and every dialog flag starts false.
    val isNeedAuthShow = remember { mutableStateOf(true) }
    val isShowAuthDialog = remember { mutableStateOf(false) }
    val isShowClosedProtocolWarning = remember { mutableStateOf(false) }
    val isShowAdvIntervalCounterDialog = remember { mutableStateOf(false) }
    val isShowLevelFilterCounterDialog = remember { mutableStateOf(false) }
    val isShowSaveSettingsDialog = remember { mutableStateOf(false) }
    val isShowSetEmptyDialog = remember { mutableStateOf(false) }
    val isShowSetFullDialog = remember { mutableStateOf(false) }
    val isShowAutoCalibrateDialog = remember { mutableStateOf(false) }
    // A null isPasswordConfirmed counts as not confirmed. The value is recomputed on each
    // recomposition and captured by the callbacks below.
    val isConfirmed = sharedUiState.value.isPasswordConfirmed == true

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(vertical = 10.dp),
                ) {
                    // Both the lock button's click handler and its icon receive the auth dialog
                    // flag and the shared state.
                    Button(
                        onClick = PasswordConfirmationCheck(isShowAuthDialog, sharedUiState),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp)
                    ) {
                        LockIconContent(sharedUiState, isShowAuthDialog)
                    }
                    Text(
                        "НАСТРОЙКИ",
                        color = Color.Black,
                        fontSize = 18.sp,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            },
            bottomBar = {
                BlsSensorNavigationBarView(
                    selectedIndex = 1,
                    onMainClick = onMainClick,
                    onServiceClick = onServiceClick,
                    onTableClick = onTableClick,
                )
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
            ) {
                // Only this column scrolls. The hint row further down is aligned to the Box's
                // bottom, so it stays in place over the content.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp)
                ) {
                    Spacer(modifier = Modifier.height(25.dp))
                    SettingsRow("Тип данных") {
                        // The box ignores open requests until the password is confirmed. Its field
                        // and menu come from ProtocolDropdownBoxContent, which also gets the flag
                        // of the closed-protocol warning dialog shown further down.
                        ExposedDropdownMenuBox(
                            expanded = settingsUiState.value.protocolExpanded,
                            onExpandedChange = { if (isConfirmed) viewModel.onProtocolExpandedChanged(it) },
                            modifier = Modifier.widthIn(max = 180.dp)
                        ) {
                            ProtocolDropdownBoxContent(sharedUiState, settingsUiState, viewModel, isShowClosedProtocolWarning)
                        }
                    }
                    // The interval and power rows exist only when the sensor reports support for
                    // settings V2.
                    if (sharedUiState.value.isSettingsV2Supported) {
                        SettingsRow("Интервал, секунд") {
                            // The field is disabled and only displays the value; edits go through
                            // the counter dialog, which is limited to 1 to 10.
                            TextField(
                                settingsUiState.value.advIntervalValue.toString(),
                                onValueChange = IgnoreTextChange,
                                enabled = false,
                                singleLine = true,
                                modifier = Modifier
                                    .widthIn(max = 180.dp)
                                    .clickable(onClick = ShowAdvIntervalCounterDialogAction(isShowAdvIntervalCounterDialog, sharedUiState))
                            )
                        }
                        SettingsRow("Мощность сигнала") {
                            ExposedDropdownMenuBox(
                                expanded = settingsUiState.value.advPowerExpanded,
                                onExpandedChange = { if (isConfirmed) viewModel.onAdvPowerExpandedChanged(it) },
                                modifier = Modifier.widthIn(max = 180.dp)
                            ) {
                                // Shows the label of the selected power key, or an empty field if
                                // that key is not among the options; enabled follows isConfirmed.
                                OutlinedTextField(
                                    settingsUiState.value.advPowerOptions[settingsUiState.value.advPowerSelected] ?: "",
                                    onValueChange = IgnoreTextChange,
                                    enabled = isConfirmed,
                                    readOnly = true,
                                    singleLine = true,
                                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(settingsUiState.value.advPowerExpanded) },
                                    modifier = Modifier.menuAnchor()
                                )
                                // Dismissing only collapses the menu.
                                ExposedDropdownMenu(
                                    expanded = settingsUiState.value.advPowerExpanded,
                                    onDismissRequest = { viewModel.onAdvPowerExpandedChanged(false) }
                                ) {
                                    // Picking an option stores its key first and then collapses
                                    // the menu.
                                    settingsUiState.value.advPowerOptions.forEach { option ->
                                        DropdownMenuItem(
                                            text = { Text(option.value) },
                                            onClick = {
                                                viewModel.onAdvPowerSelectedChanged(option.key)
                                                viewModel.onAdvPowerExpandedChanged(false)
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                    SettingsRow("Степень фильтрации") {
                        // Zero shows as "Авто" and any other value as its number: 7 shows "7", 0
                        // shows "Авто". The counter dialog allows 0 to 20 and opens only when the
                        // password is confirmed.
                        TextField(
                            if (settingsUiState.value.levelFilterValue == 0) "Авто" else settingsUiState.value.levelFilterValue.toString(),
                            onValueChange = IgnoreTextChange,
                            enabled = false,
                            singleLine = true,
                            modifier = Modifier
                                .widthIn(max = 150.dp)
                                .clickable { if (isConfirmed) isShowLevelFilterCounterDialog.value = true }
                        )
                    }
                    SettingsRow("Диапазон уровня") {
                        ExposedDropdownMenuBox(
                            expanded = settingsUiState.value.maxLevelExpanded,
                            onExpandedChange = { if (isConfirmed) viewModel.onMaxLevelExpandedChanged(it) },
                            modifier = Modifier.widthIn(max = 150.dp)
                        ) {
                            // A preset label is shown only when minLevelValue is 1 and
                            // maxLevelSelected is a key of maxLevelOptions. Otherwise the field
                            // reads "Другой", for example with minLevelValue 2 or with an unknown
                            // key.
                            OutlinedTextField(
                                (if (settingsUiState.value.minLevelValue == 1)
                                    settingsUiState.value.maxLevelOptions[settingsUiState.value.maxLevelSelected] else null) ?: "Другой",
                                onValueChange = IgnoreTextChange,
                                enabled = isConfirmed,
                                readOnly = true,
                                singleLine = true,
                                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(settingsUiState.value.maxLevelExpanded) },
                                modifier = Modifier.menuAnchor()
                            )
                            ExposedDropdownMenu(
                                expanded = settingsUiState.value.maxLevelExpanded,
                                onDismissRequest = { viewModel.onMaxLevelExpandedChanged(false) }
                            ) {
                                // Each option stores its key as the selection and closes the menu.
                                settingsUiState.value.maxLevelOptions.forEach { option ->
                                    DropdownMenuItem(
                                        text = { Text(option.value) },
                                        onClick = {
                                            viewModel.onMaxLevelSelectedChanged(option.key)
                                            viewModel.onMaxLevelExpandedChanged(false)
                                        }
                                    )
                                }
                            }
                        }
                    }
                    SettingsRow("Счетчик \"Полный\"") {
                        // Bound to the raw string, so partial or empty input is kept as typed. It
                        // uses a number keyboard with a Done action, and its focus listener gets
                        // both the view model and the settings state.
                        TextField(
                            settingsUiState.value.maxCounterRawValue,
                            onValueChange = MaxCounterValueListener(viewModel),
                            enabled = isConfirmed,
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = KeyboardDoneAction(keyboardController, focusManager)),
                            modifier = Modifier
                                .widthIn(max = 150.dp)
                                .onFocusChanged(MaxCounterFocusLostListener(viewModel, settingsUiState))
                        )
                    }
                    SettingsRow("Счетчик \"Пустой\"") {
                        // Same arrangement as the full counter, using the empty counter's raw
                        // string and its own listeners.
                        TextField(
                            settingsUiState.value.minCounterRawValue,
                            onValueChange = MinCounterTextChanged(viewModel),
                            enabled = isConfirmed,
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = KeyboardDoneAction(keyboardController, focusManager)),
                            modifier = Modifier
                                .widthIn(max = 150.dp)
                                .onFocusChanged(MinCounterFocusChanged(viewModel, settingsUiState))
                        )
                    }
                    Spacer(modifier = Modifier.height(30.dp))
                    // Tapping only raises the save dialog flag; saveSettings runs after
                    // confirmation further down.
                    Button(
                        onClick = ShowSaveSettingsDialogAction(focusManager, isShowSaveSettingsDialog),
                        enabled = isConfirmed,
                        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
                        content = labels.`lambda-1`
                    )
                    Spacer(modifier = Modifier.height(30.dp))
                    Text("КАЛИБРОВКА", color = colorResource(R.color.text1), fontSize = 18.sp)
                    Spacer(modifier = Modifier.height(10.dp))
                    Row {
                        // Each card takes weight 1, so the two split the row's width equally
                        // around the 10 dp spacer.
                        CalibrationCard("Пустой", R.drawable.calibrating_empty, isConfirmed,
                            ShowSetEmptyDialogAction(focusManager, isShowSetEmptyDialog), labels.`lambda-2`, Modifier.weight(1f))
                        Spacer(modifier = Modifier.width(10.dp))
                        CalibrationCard("Полный", R.drawable.calibrating_full, isConfirmed,
                            ShowSetFullDialogAction(focusManager, isShowSetFullDialog), labels.`lambda-3`, Modifier.weight(1f))
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // The auto-calibrate button appears only when sensorHwValue is 6 or more.
                    if (sharedUiState.value.sensorHwValue >= 6) {
                        Button(
                            onClick = ShowAutoCalibrateDialogAction(focusManager, isShowAutoCalibrateDialog),
                            enabled = isConfirmed,
                            colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
                            content = labels.`lambda-4`
                        )
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                }
                // The hint shows while unconfirmed, until isNeedAuthShow turns false. Its action
                // is the same check the lock button uses.
                if (!isConfirmed && isNeedAuthShow.value) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .widthIn(max = 500.dp)
                            .padding(bottom = 20.dp)
                    ) {
                        NeedAuthView(PasswordConfirmationCheck(isShowAuthDialog, sharedUiState))
                    }
                }
            }
        }

        // The dialog closes itself before auth is called, and the outcome returns through
        // passwordConfirmedPopupStatus.
        if (isShowAuthDialog.value)
            AuthDialogView({ isShowAuthDialog.value = false }) { password ->
                isShowAuthDialog.value = false
                viewModel.auth(password)
            }
        // Starts at the current interval and passes the confirmed value, from 1 to 10, to the view
        // model.
        if (isShowAdvIntervalCounterDialog.value)
            CounterDialogView(
                onCloseEvent = { isShowAdvIntervalCounterDialog.value = false },
                onConfirmEvent = { value ->
                    isShowAdvIntervalCounterDialog.value = false
                    viewModel.onAdvIntervalValueChanged(value)
                },
                min = 1,
                max = 10,
                selectedValue = settingsUiState.value.advIntervalValue
            )
        // The same dialog for the filter, with range 0 to 20; 0 is the value shown as "Авто".
        if (isShowLevelFilterCounterDialog.value)
            CounterDialogView(
                onCloseEvent = { isShowLevelFilterCounterDialog.value = false },
                onConfirmEvent = { value ->
                    isShowLevelFilterCounterDialog.value = false
                    viewModel.onLevelFilterValueChanged(value)
                },
                min = 0,
                max = 20,
                selectedValue = settingsUiState.value.levelFilterValue
            )
        // Confirming selects protocol key 0; cancelling leaves the protocol as it was.
        if (isShowClosedProtocolWarning.value)
            ConfirmDialogView(
                onCloseEvent = { isShowClosedProtocolWarning.value = false },
                onConfirmEvent = {
                    isShowClosedProtocolWarning.value = false
                    viewModel.onProtocolSelectedChanged(0)
                },
                text = "Тип данных \"Закрытый\" предназначен для работы в режиме коннекта с устройством. Датчик не будет отображаться на экране сканирования. Активировать тип данных \"Закрытый\"?"
            )
        // The outcome of saveSettings is reported through isSettingsUpdated.
        if (isShowSaveSettingsDialog.value)
            ConfirmDialogView({ isShowSaveSettingsDialog.value = false }, {
                isShowSaveSettingsDialog.value = false
                viewModel.saveSettings()
            })
        // The command is recorded and the current settings are checkpointed before sending. This
        // gives the isSettingsReceived effect a baseline to compare against and a command name for
        // its toast.
        if (isShowSetEmptyDialog.value)
            ConfirmDialogView({ isShowSetEmptyDialog.value = false }, {
                isShowSetEmptyDialog.value = false
                viewModel.setLastUsedCommand(BlsCommands.SET_EMPTY_STATUS)
                viewModel.checkpointSettingsData()
                viewModel.sendEmptyStatusCommand()
            })
        // Same order for the full calibration: record the command, checkpoint, then send.
        if (isShowSetFullDialog.value)
            ConfirmDialogView({ isShowSetFullDialog.value = false }, {
                isShowSetFullDialog.value = false
                viewModel.setLastUsedCommand(BlsCommands.SET_FULL_STATUS)
                viewModel.checkpointSettingsData()
                viewModel.sendFullStatusCommand()
            })
        // Same record, checkpoint and send order for calibration without fuel.
        if (isShowAutoCalibrateDialog.value)
            ConfirmDialogView({ isShowAutoCalibrateDialog.value = false }, {
                isShowAutoCalibrateDialog.value = false
                viewModel.setLastUsedCommand(BlsCommands.CALIBRATE_WITHOUT_FUEL)
                viewModel.checkpointSettingsData()
                viewModel.sendCalibrateWithoutFuelCommand()
            })

        // Added last in the Box, so the connection overlay draws above any open dialog.
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING)
            DeviceConnectionView(sharedUiState.value.isRequestServices) { onBackClick() }
    }

    // Keyed on Unit, so it runs once when the screen enters composition, using isConfirmed as it
    // was at that moment.
    LaunchedEffect(Unit) {
        if (!isConfirmed) hideNeedAuthAfterDelay(isNeedAuthShow)
    }
    // Each time settings arrive, they are read into the settings state. If a calibration command
    // is pending, a toast reports it as done only when the settings differ from the checkpoint.
    // The pending command and the checkpoint are then cleared either way, so later reads do not
    // report the command again.
    LaunchedEffect(sharedUiState.value.isSettingsReceived) {
        if (sharedUiState.value.isSettingsReceived == true) {
            viewModel.readSettingsV1()
            sharedUiState.value.lastUsedCommand?.let { command ->
                if (viewModel.isLastCheckpointSettingsDataChanged()) {
                    // The when has no else branch, so any new BlsCommands entry needs a name here
                    // before the code compiles.
                    val name = when (command) {
                        BlsCommands.SET_EMPTY_STATUS -> "Установить пустой"
                        BlsCommands.SET_FULL_STATUS -> "Установить полный"
                        BlsCommands.CALIBRATE_WITHOUT_FUEL -> "Откалибровать без топлива"
                    }
                    Toast.makeText(context, "Команда \"$name\" выполнена", Toast.LENGTH_SHORT).show()
                }
                viewModel.setLastUsedCommand(null)
                viewModel.clearLastCheckpointSettingsData()
            }
        }
    }
    // Reads the V2 settings whenever that flag changes to true.
    LaunchedEffect(sharedUiState.value.isSettingsV2Received) {
        if (sharedUiState.value.isSettingsV2Received == true) viewModel.readSettingsV2()
    }
    // Keyed on the status itself: a non-null value shows a success or failure toast and is then
    // cleared through the view model, while null does nothing.
    LaunchedEffect(sharedUiState.value.passwordConfirmedPopupStatus) {
        sharedUiState.value.passwordConfirmedPopupStatus?.let {
            Toast.makeText(context, if (it) "Успешная авторизация" else "Неверный пароль", Toast.LENGTH_SHORT).show()
            viewModel.clearPasswordConfirmedPopupStatus()
        }
    }
    // Same pattern for the result of saveSettings.
    LaunchedEffect(sharedUiState.value.isSettingsUpdated) {
        sharedUiState.value.isSettingsUpdated?.let {
            Toast.makeText(context, if (it) "Настройки сохранены" else "Не удалось сохранить настройки", Toast.LENGTH_SHORT).show()
            viewModel.clearSettingsUpdatedFlag()
        }
    }
    // Same pattern for command sending, so a calibration can produce this toast and later the
    // "executed" toast from the settings effect.
    LaunchedEffect(sharedUiState.value.isCommandSent) {
        sharedUiState.value.isCommandSent?.let {
            Toast.makeText(context, if (it) "Команда отправлена" else "Не удалось отправить команду", Toast.LENGTH_SHORT).show()
            viewModel.clearCommandSentFlag()
        }
    }
    // While CONNECTING, back leaves through onBackClick; otherwise it returns to the main tab.
    BackHandler {
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) onBackClick() else onMainClick()
    }
}

/**
 * A titled row, with the title at the start and the weighted spacer pushing the given content to
 * the end.
 */
@Composable
private fun SettingsRow(title: String, content: @Composable () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = colorResource(R.color.text1), fontSize = 15.sp, modifier = Modifier.padding(end = 10.dp))
        Spacer(modifier = Modifier.weight(1f))
        content()
    }
}

/**
 * A calibration tile. Clip comes before background, so the color takes the theme's medium rounded
 * shape, and both the color and the button follow isConfirmed.
 */
@Composable
private fun CalibrationCard(
    title: String,
    image: Int,
    isConfirmed: Boolean,
    onClick: () -> Unit,
    label: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    modifier: Modifier
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .clip(MaterialTheme.shapes.medium)
            .background(colorResource(if (isConfirmed) R.color.primary_light else R.color.primary_variant))
            .padding(15.dp)
    ) {
        Text(title, color = colorResource(R.color.text1), fontSize = 16.sp)
        Spacer(modifier = Modifier.height(10.dp))
        Image(painterResource(image), contentDescription = null)
        Spacer(modifier = Modifier.height(10.dp))
        Button(
            onClick = onClick,
            enabled = isConfirmed,
            colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
            contentPadding = PaddingValues(0.dp),
            content = label
        )
    }
}

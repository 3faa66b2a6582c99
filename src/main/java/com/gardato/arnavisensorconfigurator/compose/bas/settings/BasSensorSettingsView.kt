/*
 * Builds the settings screen for a BAS sensor in Jetpack Compose. It reads two state flows from
 * BasSharedViewModel and renders editable rows, whose set depends on whether the device supports
 * settings V2 and on the selected detection mode. Every edit is forwarded to a view-model setter
 * and also sets a local isHasChanges flag, so leaving through the navigation bar or Back first
 * asks whether to save. Editing is allowed only while sharedUiState.isPasswordConfirmed is exactly
 * true, which is reached through an auth dialog. Row positions go into a shared map that feeds a
 * guided manual overlay, and keyed effects show toasts for auth, save and command results, then
 * clear the flags they react to.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bas.navigationBar.BasSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.bas.settingsManual.BasSensorSettingsManualView
import com.gardato.arnavisensorconfigurator.compose.bas.settingsManualAngle.BasSensorSettingsManualAngleView
import com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucket.BasSensorSettingsManualBucketView
import com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucketTilt.BasSensorSettingsManualBucketTiltView
import com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel.BasSensorSettingsManualRotationParallelView
import com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationPerpendicular.BasSensorSettingsManualRotationPerpendicularView
import com.gardato.arnavisensorconfigurator.compose.bas.settingsManualVibration.BasSensorSettingsManualVibrationView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.CounterDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BasManualType
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.tooling.preview.Preview
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * Entry composable for the screen. Its results leave in three ways: edits and saves go into
 * viewModel; the nav-bar and Back paths end in onMainClick or onServiceClick, possibly after an
 * unsaved-changes prompt; and onBackClick is called only while the connection is CONNECTING,
 * either from Back or from the connection overlay. Every dialog and overlay is composed after the
 * main Box, each guarded by its own boolean so that at most one instance of each exists.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BasSensorSettingsView(
    viewModel: BasSharedViewModel,
    onMainClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
) {
    // collectAsStateWithLifecycle returns a State rather than a snapshot value, and the click
    // lambdas below read .value when they run. A tap therefore sees the latest authorization and
    // connection state, not the state captured when the lambda was built.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()
    // Holds the per-field data: option maps, selected keys, the raw text of the numeric fields and
    // the expanded flag of each dropdown. Opening and closing menus therefore goes through the
    // view model, and these flags are not kept in local state.
    val settingsUiState = viewModel.settingsUiState.collectAsStateWithLifecycle()
    // Scope tied to this composable's lifetime. It is used only by the startup effect to run the
    // timer that hides the authorization banner, so leaving the screen cancels that timer.
    val coroutineScope = rememberCoroutineScope()
    // Starts true so the NeedAuthView banner is visible on first entry. The startup effect sets it
    // to false after 5000 ms and nothing sets it back, so the banner shows at most once each time
    // this composable enters composition.
    var isNeedAuthShow by remember { mutableStateOf(true) }
    // Set to true by a tap on the lock icon or on the banner. While it is true, AuthDialogView is
    // shown, and both the close and the confirm outcome reset it to false.
    val isAuth = remember { mutableStateOf(false) }
    // Becomes true on any edit made here: dropdown picks, keystrokes in numeric fields, the
    // interval counter and a confirmed closed data type. Only acceptance of the Save confirmation
    // dialog sets it back to false. It decides whether navigation goes straight through or through
    // the unsaved-changes prompt.
    val isHasChanges = remember { mutableStateOf(false) }
    val isConfirmUnsaveDialogOpen = remember { mutableStateOf(false) }
    // Holds the navigation action to run once the unsaved-changes prompt is answered. It starts as
    // an empty lambda and is reset to one after each run, so a second answer cannot repeat the
    // navigation.
    val unsaveDialogCallback = remember { mutableStateOf({}) }
    // Opened by the Save button. Settings are written only when this dialog is confirmed, never by
    // the button itself.
    val isConfirmSaveDialogOpen = remember { mutableStateOf(false) }
    // Opened instead of applying key 0 from the V2 data-type list. Key 0 is applied only when this
    // dialog is confirmed.
    val isProtocolDialogOpen = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // One requester shared by every numeric text field in both layouts.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Shared by the scrolling Column and the two scroll effects. maxValue is the offset of the
    // bottom of the list, which the scroll-down effect targets.
    val scrollState = rememberScrollState()
    // scrollToUp and scrollToDown are one-shot requests raised by the manual overlay. Each has a
    // LaunchedEffect that animates the scroll and then sets the flag back to false. While either
    // flag is true, the overlay receives true as its seventh argument.
    val scrollToUp = remember { mutableStateOf(false) }
    val scrollToDown = remember { mutableStateOf(false) }
    val keyboard = LocalSoftwareKeyboardController.current
    // Detection mode that was active before the latest pick from the mode dropdown. -1 means
    // nothing has been recorded yet, and onManualCancelEvent only restores values of 0 or more.
    // Example: with mode 6 active the user picks 4, so this becomes 6; cancelling the mode-4 guide
    // then sends 6 back to the view model.
    var prevMode = remember { mutableIntStateOf(-1) }
    // Resolved once per composition. It is reused for the lock tint and passed as a plain Color to
    // several position callbacks.
    val greenColor = colorResource(R.color.green)
    // Maps fixed keys such as "authBtn", "protocolSelected" and "saveBtn" to each control's bounds
    // in root coordinates and its description, for the manual overlay. This is a plain map, not snapshot state, so writing to
    // it does not trigger recomposition; the overlay reads it on the next recomposition. Entries
    // are never removed, so a row that leaves the composition keeps its last recorded bounds.
    val elements = remember { mutableMapOf<String, TrainingModeElement>() }

    // Root Box that the Scaffold fills.
    Box(Modifier.fillMaxSize()) {
        // The top bar holds the lock button and the title, the bottom bar holds section
        // navigation, and the content is the scrolling form with the authorization banner over it.
        Scaffold(
            topBar = {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp)
                ) {
                    // The Button has an empty onClick. It acts as a fixed 50×40 dp frame whose
                    // bounds are given to RecordAuthButtonPosition together with the elements map,
                    // and the actual tap is handled by the Icon's clickable inside it.
                    Button(
                        onClick = {},
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp)
                            .onGloballyPositioned(RecordAuthButtonPosition(elements, sharedUiState)),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        // Green only when isPasswordConfirmed is exactly true. Both null and false
                        // show a black lock, which matches how every edit control treats those two
                        // values.
                        Icon(
                            Icons.Filled.Lock,
                            contentDescription = null,
                            tint = if (sharedUiState.value.isPasswordConfirmed == true) greenColor else Color.Black,
                            modifier = Modifier.clickable { isAuth.value = true }
                        )
                    }
                    // Title "SETTINGS", centered in the bar regardless of the lock button on the
                    // left.
                    Text(
                        "НАСТРОЙКИ",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                BasSensorNavigationBarView(
                    selectedIndex = 1,
                    onMainClick = remember(isHasChanges, isConfirmUnsaveDialogOpen, unsaveDialogCallback, onMainClick) {
                        {
                            // If there are unsaved edits, navigation is deferred: the target is
                            // stored in unsaveDialogCallback and the prompt opens. Otherwise the
                            // screen is left at once. The remember keys are the State holders and
                            // the callback parameter, so the lambda is rebuilt only when the
                            // caller passes a new onMainClick.
                            if (isHasChanges.value) {
                                isConfirmUnsaveDialogOpen.value = true
                                unsaveDialogCallback.value = onMainClick
                            } else {
                                onMainClick()
                            }
                        }
                    },
                    onServiceClick = remember(isHasChanges, isConfirmUnsaveDialogOpen, unsaveDialogCallback, onServiceClick) {
                        {
                            // Same deferral for the service section. The stored callback is
                            // onServiceClick, so answering the prompt lands in the service
                            // section, not the main one.
                            if (isHasChanges.value) {
                                isConfirmUnsaveDialogOpen.value = true
                                unsaveDialogCallback.value = onServiceClick
                            } else {
                                onServiceClick()
                            }
                        }
                    },
                )
            }
        ) { innerPadding ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding()
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // A tap anywhere on the content background, with no ripple because
                        // indication is null, drops focus from whichever numeric field holds it.
                        // This gives that field's onFocusChanged callback the chance to commit its
                        // raw text.
                        focusManager.clearFocus()
                    },
            ) {
                // Capped at 500 dp and centered at the top, so the form stays narrow on wide
                // screens. The 15 dp horizontal padding is applied inside that cap.
                Column(
                    Modifier
                        .verticalScroll(scrollState)
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(modifier = Modifier.height(25.dp))
                    // Two layouts. V2 devices get data type, interval, signal power, operating
                    // mode, mode-dependent thresholds and filtering. Other devices get only a
                    // protocol dropdown. The Save button and the bottom spacing below are shared
                    // by both.
                    if (sharedUiState.value.isSettingsV2Supported) {
                        // Remembered inside the V2 branch. If isSettingsV2Supported turns false,
                        // this state leaves composition, and it starts again as false when the
                        // branch returns.
                        val isShowCounterDialog = remember { mutableStateOf(false) }
                        // "Data type" row. Its bounds go to ProtocolSelectedElementCallback for
                        // the manual overlay.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .onGloballyPositioned(ProtocolSelectedElementCallback(elements, sharedUiState)),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "Тип данных",
                                modifier = Modifier.padding(end = 10.dp),
                                color = colorResource(R.color.text1),
                                fontSize = 15.sp
                            )
                            Spacer(Modifier.weight(1f))
                            // Pattern shared by every dropdown on this screen. The expanded flag
                            // lives in settingsUiState, and onExpandedChange ignores the value it
                            // is given: it toggles the current flag, and only when the password is
                            // confirmed. Without authorization the menu therefore never opens.
                            ExposedDropdownMenuBox(
                                expanded = settingsUiState.value.protocolExpanded,
                                onExpandedChange = {
                                    if (sharedUiState.value.isPasswordConfirmed == true) {
                                        viewModel.onProtocolExpandedChanged(!settingsUiState.value.protocolExpanded)
                                    }
                                },
                                modifier = Modifier.widthIn(max = 180.dp),
                            ) {
                                // Read-only anchor that shows the label of the selected key.
                                // getOrElse falls back to an empty string when the key is missing.
                                // Example: with options keyed 0 and 1 and protocolSelected equal
                                // to 2, the field is blank.
                                TextField(
                                    value = settingsUiState.value.protocolOptionsV2
                                        .getOrElse(settingsUiState.value.protocolSelected) { "" },
                                    onValueChange = {},
                                    readOnly = true,
                                    enabled = sharedUiState.value.isPasswordConfirmed == true,
                                    textStyle = TextStyle(fontSize = 15.sp),
                                    trailingIcon = {
                                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = settingsUiState.value.protocolExpanded)
                                    },
                                    modifier = Modifier.menuAnchor(),
                                )
                                ExposedDropdownMenu(
                                    expanded = settingsUiState.value.protocolExpanded,
                                    onDismissRequest = { viewModel.onProtocolExpandedChanged(false) }
                                ) {
                                    // The options are a map, so the value sent on selection is the
                                    // entry's key, not its position in the menu.
                                    settingsUiState.value.protocolOptionsV2.forEach { (index, item) ->
                                        DropdownMenuItem(
                                            text = { Text(item, fontSize = 15.sp) },
                                            onClick = {
                                                viewModel.onProtocolExpandedChanged(false)
                                                // The closed data type needs a confirmation first
                                                if (index == 0) {
                                                    // The menu is already closed at this point. Neither
                                                    // isHasChanges nor the selection changes until the
                                                    // confirmation dialog is accepted; if it is
                                                    // dismissed, the previous data type stays in place.
                                                    isProtocolDialogOpen.value = true
                                                } else {
                                                    isHasChanges.value = true
                                                    // Any key other than 0 is applied at once and marks
                                                    // the screen as changed.
                                                    viewModel.onProtocolSelectedChanged(index)
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }
                        Spacer(Modifier.height(20.dp))
                        // "Interval, seconds" row. Its bounds go to AdvIntervalPositionCallback.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .onGloballyPositioned(AdvIntervalPositionCallback(elements, sharedUiState)),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "Интервал, секунд",
                                modifier = Modifier.padding(end = 10.dp),
                                color = colorResource(R.color.text1),
                                fontSize = 15.sp
                            )
                            Spacer(Modifier.weight(1f))
                            // A disabled TextField used only as a tap target. enabled = false
                            // keeps the keyboard from opening, and the clickable modifier opens
                            // the counter dialog instead, so the interval can change only through
                            // that dialog.
                            TextField(
                                value = settingsUiState.value.advIntervalValue.toString(),
                                onValueChange = {},
                                modifier = Modifier
                                    .widthIn(max = 180.dp)
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClick = remember(sharedUiState, isShowCounterDialog) {
                                            {
                                                // Authorization is checked when the tap happens, not
                                                // when the lambda was remembered, because the lambda
                                                // reads the State holder.
                                                if (sharedUiState.value.isPasswordConfirmed == true) {
                                                    isShowCounterDialog.value = true
                                                }
                                            }
                                        }
                                    ),
                                enabled = false,
                                textStyle = TextStyle(fontSize = 15.sp),
                                singleLine = true,
                                colors = TextFieldDefaults.colors(
                                    disabledTextColor = if (sharedUiState.value.isPasswordConfirmed == true) {
                                        // The field is always disabled, so its disabled colors are
                                        // switched on authorization. When confirmed it gets black
                                        // text on the secondary color and looks editable;
                                        // otherwise it uses the theme body color on text2, like
                                        // the other locked fields.
                                        Color.Black
                                    } else {
                                        MaterialTheme.typography.bodyMedium.color
                                    },
                                    disabledContainerColor = if (sharedUiState.value.isPasswordConfirmed == true) {
                                        colorResource(R.color.secondary)
                                    } else {
                                        colorResource(R.color.text2)
                                    },
                                ),
                            )
                        }
                        Spacer(Modifier.height(20.dp))
                        // "Signal power" row. Its bounds go to AdvPowerPositionCallback.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .onGloballyPositioned(AdvPowerPositionCallback(elements, sharedUiState)),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "Мощность сигнала",
                                modifier = Modifier.padding(end = 10.dp),
                                color = colorResource(R.color.text1),
                                fontSize = 15.sp
                            )
                            Spacer(Modifier.weight(1f))
                            ExposedDropdownMenuBox(
                                expanded = settingsUiState.value.advPowerExpanded,
                                onExpandedChange = {
                                    if (sharedUiState.value.isPasswordConfirmed == true) {
                                        viewModel.onAdvPowerExpandedChanged(!settingsUiState.value.advPowerExpanded)
                                    }
                                },
                                modifier = Modifier.widthIn(max = 180.dp),
                            ) {
                                // Shows the label of advPowerSelected, or an empty string when
                                // that key is not among advPowerOptions.
                                TextField(
                                    value = settingsUiState.value.advPowerOptions
                                        .getOrElse(settingsUiState.value.advPowerSelected) { "" },
                                    onValueChange = {},
                                    readOnly = true,
                                    enabled = sharedUiState.value.isPasswordConfirmed == true,
                                    textStyle = TextStyle(fontSize = 15.sp),
                                    trailingIcon = {
                                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = settingsUiState.value.advPowerExpanded)
                                    },
                                    modifier = Modifier.menuAnchor(),
                                )
                                ExposedDropdownMenu(
                                    expanded = settingsUiState.value.advPowerExpanded,
                                    onDismissRequest = { viewModel.onAdvPowerExpandedChanged(false) }
                                ) {
                                    // A power pick closes the menu, marks the screen as changed
                                    // and sends the option's key to the view model. No
                                    // confirmation is needed.
                                    settingsUiState.value.advPowerOptions.forEach { (index, item) ->
                                        DropdownMenuItem(
                                            text = { Text(item, fontSize = 15.sp) },
                                            onClick = {
                                                viewModel.onAdvPowerExpandedChanged(false)
                                                isHasChanges.value = true
                                                viewModel.onAdvPowerSelectedChanged(index)
                                            }
                                        )
                                    }
                                }
                            }
                        }
                        HorizontalDivider(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 20.dp),
                            color = colorResource(R.color.text3)
                        )
                        // "Operating mode" row. Unlike its neighbours it has no position callback,
                        // so it never appears in the elements map.
                        Row(
                            Modifier
                                .fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "Режим работы",
                                modifier = Modifier.padding(end = 10.dp),
                                color = colorResource(R.color.text1),
                                fontSize = 15.sp
                            )
                            Spacer(Modifier.weight(1f))
                            ExposedDropdownMenuBox(
                                expanded = settingsUiState.value.detectionModeExpanded,
                                onExpandedChange = {
                                    if (sharedUiState.value.isPasswordConfirmed == true) {
                                        viewModel.onDetectionModeExpandedChanged(!settingsUiState.value.detectionModeExpanded)
                                    }
                                },
                                modifier = Modifier.widthIn(max = 180.dp),
                            ) {
                                // Indexing a map returns null for a missing key, and the elvis
                                // operator turns that into an empty label.
                                TextField(
                                    value = settingsUiState.value.detectionModeOptions[settingsUiState.value.detectionModeSelected] ?: "",
                                    onValueChange = {},
                                    readOnly = true,
                                    enabled = sharedUiState.value.isPasswordConfirmed == true,
                                    textStyle = TextStyle(fontSize = 15.sp),
                                    trailingIcon = {
                                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = settingsUiState.value.detectionModeExpanded)
                                    },
                                    modifier = Modifier.menuAnchor(),
                                )
                                ExposedDropdownMenu(
                                    expanded = settingsUiState.value.detectionModeExpanded,
                                    onDismissRequest = { viewModel.onDetectionModeExpandedChanged(false) }
                                ) {
                                    // The current selection is copied into prevMode before
                                    // onDetectionModeSelectedChanged runs, so prevMode holds the
                                    // old mode while settingsUiState already holds the new one
                                    // that the guide dialog reads.
                                    settingsUiState.value.detectionModeOptions.forEach { (mode, item) ->
                                        DropdownMenuItem(
                                            text = { Text(item, fontSize = 15.sp) },
                                            onClick = {
                                                viewModel.onDetectionModeExpandedChanged(false)
                                                // Remembered so the manual mode dialog can roll back
                                                prevMode.intValue = settingsUiState.value.detectionModeSelected
                                                isHasChanges.value = true
                                                viewModel.onDetectionModeSelectedChanged(mode)
                                                // The mode's guide opens unless the user chose not to see it again
                                                if (viewModel.getSensorManualTypeByMode(mode)?.let { !viewModel.isDontShowManualMode(it) } == true) {
                                                    // The guide opens only when
                                                    // getSensorManualTypeByMode returns a type. A mode
                                                    // with no manual type never opens it, whatever the
                                                    // don't-show settings are.
                                                    viewModel.setSettingsShowManualModeDialogState(true)
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }
                        HorizontalDivider(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 20.dp),
                            color = colorResource(R.color.text3)
                        )
                        // Mode 32 gets a fixed four-row layout with two-line labels capped at 150
                        // dp. Every other mode builds its rows from the per-field enabled flags in
                        // the else branch.
                        if (settingsUiState.value.detectionModeSelected == 32) {
                            // "Vibration detection level" row. UpThrValueHint receives
                            // settingsUiState and the green color as well as the map.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .onGloballyPositioned(UpThrValueHint(elements, sharedUiState, settingsUiState, greenColor)),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    "Уровень детекции\nвибрации",
                                    modifier = Modifier
                                        .padding(end = 10.dp)
                                        .widthIn(max = 150.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 15.sp,
                                    lineHeight = 18.sp
                                )
                                Spacer(Modifier.weight(1f))
                                // Holds raw text. Nothing is parsed on a keystroke, so partial
                                // input such as an empty string or a lone minus sign stays in the
                                // field until the commit.
                                TextField(
                                    value = settingsUiState.value.upThrRawValue,
                                    onValueChange = {
                                        isHasChanges.value = true
                                        viewModel.setUpThrRawValue(it)
                                    },
                                    modifier = Modifier
                                        .widthIn(max = 180.dp)
                                        .focusRequester(focusRequester)
                                        // Each keystroke only updates the raw text through
                                        // setUpThrRawValue. The value is committed from
                                        // that raw text when the field loses focus, which
                                        // happens on Done, on a tap on the background, or when
                                        // Save is pressed.
                                        .onFocusChanged(UpThrFocusCommitCallback(viewModel, settingsUiState)),
                                    enabled = sharedUiState.value.isPasswordConfirmed == true
                                            && settingsUiState.value.isUpThrValueEnabled,
                                    textStyle = TextStyle(fontSize = 15.sp),
                                    keyboardOptions = KeyboardOptions.Default.copy(
                                        keyboardType = KeyboardType.Number,
                                        imeAction = ImeAction.Done
                                    ),
                                    keyboardActions = KeyboardActions(onDone = {
                                        keyboard?.hide()
                                        focusManager.clearFocus()
                                    }),
                                    singleLine = true,
                                    colors = TextFieldDefaults.colors(
                                        focusedContainerColor = colorResource(R.color.secondary),
                                        unfocusedContainerColor = colorResource(R.color.secondary),
                                        disabledContainerColor = colorResource(R.color.text2),
                                    ),
                                )
                            }
                            Spacer(Modifier.height(20.dp))
                            // "Minimum engine speed for detection" row. Its field is editable only
                            // when both the password is confirmed and isDownThrValueEnabled is
                            // true.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .onGloballyPositioned(DownThrElementPositionCallback(elements, sharedUiState)),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    "Минимальные обороты\nдвигателя для детекции",
                                    modifier = Modifier
                                        .padding(end = 10.dp)
                                        .widthIn(max = 150.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 15.sp,
                                    lineHeight = 18.sp
                                )
                                Spacer(Modifier.weight(1f))
                                TextField(
                                    value = settingsUiState.value.downThrRawValue,
                                    onValueChange = {
                                        isHasChanges.value = true
                                        viewModel.setDownThrRawValue(it)
                                    },
                                    modifier = Modifier
                                        .widthIn(max = 180.dp)
                                        .focusRequester(focusRequester)
                                        .onFocusChanged(DownThrFocusCommitCallback(viewModel, settingsUiState)),
                                    enabled = sharedUiState.value.isPasswordConfirmed == true
                                            && settingsUiState.value.isDownThrValueEnabled,
                                    textStyle = TextStyle(fontSize = 15.sp),
                                    keyboardOptions = KeyboardOptions.Default.copy(
                                        keyboardType = KeyboardType.Number,
                                        imeAction = ImeAction.Done
                                    ),
                                    keyboardActions = KeyboardActions(onDone = {
                                        keyboard?.hide()
                                        focusManager.clearFocus()
                                    }),
                                    singleLine = true,
                                    colors = TextFieldDefaults.colors(
                                        focusedContainerColor = colorResource(R.color.secondary),
                                        unfocusedContainerColor = colorResource(R.color.secondary),
                                        disabledContainerColor = colorResource(R.color.text2),
                                    ),
                                )
                            }
                            Spacer(Modifier.height(20.dp))
                            // "Maximum engine speed for detection" row. It depends only on
                            // authorization and has no extra enabled flag.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .onGloballyPositioned(RpmMaxElementPositionCallback(elements, sharedUiState)),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    "Максимальные обороты\nдвигателя для детекции",
                                    modifier = Modifier
                                        .padding(end = 10.dp)
                                        .widthIn(max = 150.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 15.sp,
                                    lineHeight = 18.sp
                                )
                                Spacer(Modifier.weight(1f))
                                // Each keystroke marks the screen as changed and stores the raw
                                // text through setRpmMaxRawValue. RpmMaxFocusCommitCallback
                                // receives the view model and the state when focus changes.
                                TextField(
                                    value = settingsUiState.value.rpmMaxRawValue,
                                    onValueChange = {
                                        isHasChanges.value = true
                                        viewModel.setRpmMaxRawValue(it)
                                    },
                                    modifier = Modifier
                                        .widthIn(max = 180.dp)
                                        .focusRequester(focusRequester)
                                        .onFocusChanged(RpmMaxFocusCommitCallback(viewModel, settingsUiState)),
                                    enabled = sharedUiState.value.isPasswordConfirmed == true,
                                    textStyle = TextStyle(fontSize = 15.sp),
                                    keyboardOptions = KeyboardOptions.Default.copy(
                                        keyboardType = KeyboardType.Number,
                                        imeAction = ImeAction.Done
                                    ),
                                    keyboardActions = KeyboardActions(onDone = {
                                        keyboard?.hide()
                                        focusManager.clearFocus()
                                    }),
                                    singleLine = true,
                                    colors = TextFieldDefaults.colors(
                                        focusedContainerColor = colorResource(R.color.secondary),
                                        unfocusedContainerColor = colorResource(R.color.secondary),
                                        disabledContainerColor = colorResource(R.color.text2),
                                    ),
                                )
                            }
                            Spacer(Modifier.height(20.dp))
                            // "Motion detection level" row. In this mode the delayOn raw value is
                            // edited under this label, and its commit goes through
                            // DelayOnFocusLost, not through DelayOnFocusLostHandler as in the
                            // other layout.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .onGloballyPositioned(DelayOnRawValueHint(elements, sharedUiState)),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    "Уровень детекции\nдвижения",
                                    modifier = Modifier
                                        .padding(end = 10.dp)
                                        .widthIn(max = 150.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 15.sp,
                                    lineHeight = 18.sp
                                )
                                Spacer(Modifier.weight(1f))
                                TextField(
                                    value = settingsUiState.value.delayOnRawValue,
                                    onValueChange = {
                                        isHasChanges.value = true
                                        viewModel.setDelayOnRawValue(it)
                                    },
                                    modifier = Modifier
                                        .widthIn(max = 180.dp)
                                        .focusRequester(focusRequester)
                                        .onFocusChanged(DelayOnFocusLost(viewModel, settingsUiState)),
                                    enabled = sharedUiState.value.isPasswordConfirmed == true,
                                    textStyle = TextStyle(fontSize = 15.sp),
                                    keyboardOptions = KeyboardOptions.Default.copy(
                                        keyboardType = KeyboardType.Number,
                                        imeAction = ImeAction.Done
                                    ),
                                    keyboardActions = KeyboardActions(onDone = {
                                        keyboard?.hide()
                                        focusManager.clearFocus()
                                    }),
                                    singleLine = true,
                                    colors = TextFieldDefaults.colors(
                                        focusedContainerColor = colorResource(R.color.secondary),
                                        unfocusedContainerColor = colorResource(R.color.secondary),
                                        disabledContainerColor = colorResource(R.color.text2),
                                    ),
                                )
                            }
                        } else {
                            // Each row below is shown only while its flag is true. The first row
                            // has no spacer above it, so when the upper threshold is hidden the
                            // next row's spacer sits right under the divider.
                            if (settingsUiState.value.isUpThrValueEnabled) {
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .onGloballyPositioned(UpThrValueHint(elements, sharedUiState, settingsUiState, greenColor)),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The label depends on the mode. Example: mode 4 or 5 gives
                                    // "Minimum angular speed", mode 9 gives "Delta, degrees", and
                                    // any other mode, such as 6, gives "Upper angle, degrees".
                                    val upThrTitle = when (settingsUiState.value.detectionModeSelected) {
                                        4, 5 -> "Минимальная угловая\nскорость"
                                        9 -> "Дельта, градусов"
                                        else -> "Верхний угол, градусов"
                                    }
                                    Text(
                                        upThrTitle,
                                        modifier = Modifier.padding(end = 10.dp),
                                        color = colorResource(R.color.text1),
                                        fontSize = 15.sp
                                    )
                                    Spacer(Modifier.weight(1f))
                                    // Same raw-text editing and commit callback as the upper
                                    // threshold in the mode-32 layout, but here it is enabled by
                                    // authorization alone, because the row only exists while
                                    // isUpThrValueEnabled is true.
                                    TextField(
                                        value = settingsUiState.value.upThrRawValue,
                                        onValueChange = {
                                            isHasChanges.value = true
                                            viewModel.setUpThrRawValue(it)
                                        },
                                        modifier = Modifier
                                            .widthIn(max = 180.dp)
                                            .focusRequester(focusRequester)
                                            .onFocusChanged(UpThrFocusCommitCallback(viewModel, settingsUiState)),
                                        enabled = sharedUiState.value.isPasswordConfirmed == true,
                                        textStyle = TextStyle(fontSize = 15.sp),
                                        keyboardOptions = KeyboardOptions.Default.copy(
                                            keyboardType = KeyboardType.Number,
                                            imeAction = ImeAction.Done
                                        ),
                                        keyboardActions = KeyboardActions(onDone = {
                                            keyboard?.hide()
                                            focusManager.clearFocus()
                                        }),
                                        singleLine = true,
                                        colors = TextFieldDefaults.colors(
                                            focusedContainerColor = colorResource(R.color.secondary),
                                            unfocusedContainerColor = colorResource(R.color.secondary),
                                            disabledContainerColor = colorResource(R.color.text2),
                                        ),
                                    )
                                }
                            }
                            if (settingsUiState.value.isDownThrValueEnabled) {
                                Spacer(Modifier.height(20.dp))
                                // "Lower angle, degrees" row. Its commit goes through
                                // downThrFocusChange, not DownThrFocusCommitCallback as in the
                                // mode-32 layout.
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .onGloballyPositioned(DownThrElementPositionCallback(elements, sharedUiState)),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        "Нижний угол, градусов",
                                        modifier = Modifier.padding(end = 10.dp),
                                        color = colorResource(R.color.text1),
                                        fontSize = 15.sp
                                    )
                                    Spacer(Modifier.weight(1f))
                                    TextField(
                                        value = settingsUiState.value.downThrRawValue,
                                        onValueChange = {
                                            isHasChanges.value = true
                                            viewModel.setDownThrRawValue(it)
                                        },
                                        modifier = Modifier
                                            .widthIn(max = 180.dp)
                                            .focusRequester(focusRequester)
                                            .onFocusChanged(downThrFocusChange(viewModel, settingsUiState)),
                                        enabled = sharedUiState.value.isPasswordConfirmed == true,
                                        textStyle = TextStyle(fontSize = 15.sp),
                                        keyboardOptions = KeyboardOptions.Default.copy(
                                            keyboardType = KeyboardType.Number,
                                            imeAction = ImeAction.Done
                                        ),
                                        keyboardActions = KeyboardActions(onDone = {
                                            keyboard?.hide()
                                            focusManager.clearFocus()
                                        }),
                                        singleLine = true,
                                        colors = TextFieldDefaults.colors(
                                            focusedContainerColor = colorResource(R.color.secondary),
                                            unfocusedContainerColor = colorResource(R.color.secondary),
                                            disabledContainerColor = colorResource(R.color.text2),
                                        ),
                                    )
                                }
                            }
                            if (settingsUiState.value.isDelayOnEnabled) {
                                Spacer(Modifier.height(20.dp))
                                // "Switch-on delay, milliseconds" row. Its bounds go to
                                // DelayOnValueElementPlacement.
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .onGloballyPositioned(DelayOnValueElementPlacement(elements, sharedUiState, settingsUiState, greenColor)),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        "Задержка включения\nсработки, миллисекунд",
                                        modifier = Modifier.padding(end = 10.dp),
                                        color = colorResource(R.color.text1),
                                        fontSize = 15.sp
                                    )
                                    Spacer(Modifier.weight(1f))
                                    TextField(
                                        value = settingsUiState.value.delayOnRawValue,
                                        onValueChange = {
                                            isHasChanges.value = true
                                            viewModel.setDelayOnRawValue(it)
                                        },
                                        modifier = Modifier
                                            .widthIn(max = 180.dp)
                                            .focusRequester(focusRequester)
                                            .onFocusChanged(DelayOnFocusLostHandler(viewModel, settingsUiState)),
                                        enabled = sharedUiState.value.isPasswordConfirmed == true,
                                        textStyle = TextStyle(fontSize = 15.sp),
                                        keyboardOptions = KeyboardOptions.Default.copy(
                                            keyboardType = KeyboardType.Number,
                                            imeAction = ImeAction.Done
                                        ),
                                        keyboardActions = KeyboardActions(onDone = {
                                            keyboard?.hide()
                                            focusManager.clearFocus()
                                        }),
                                        singleLine = true,
                                        colors = TextFieldDefaults.colors(
                                            focusedContainerColor = colorResource(R.color.secondary),
                                            unfocusedContainerColor = colorResource(R.color.secondary),
                                            disabledContainerColor = colorResource(R.color.text2),
                                        ),
                                    )
                                }
                            }
                            if (settingsUiState.value.isDelayOffEnabled) {
                                Spacer(Modifier.height(20.dp))
                                // "Switch-off delay, milliseconds" row. Its bounds go to
                                // DelayOffValueElementPlacement, and the value is committed by
                                // DelayOffFocusLostHandler.
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .onGloballyPositioned(DelayOffValueElementPlacement(elements, sharedUiState, settingsUiState, greenColor)),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        "Задержка выключения\nсработки, миллисекунд",
                                        modifier = Modifier.padding(end = 10.dp),
                                        color = colorResource(R.color.text1),
                                        fontSize = 15.sp
                                    )
                                    Spacer(Modifier.weight(1f))
                                    TextField(
                                        value = settingsUiState.value.delayOffRawValue,
                                        onValueChange = {
                                            isHasChanges.value = true
                                            viewModel.setDelayOffRawValue(it)
                                        },
                                        modifier = Modifier
                                            .widthIn(max = 180.dp)
                                            .focusRequester(focusRequester)
                                            .onFocusChanged(DelayOffFocusLostHandler(viewModel, settingsUiState)),
                                        enabled = sharedUiState.value.isPasswordConfirmed == true,
                                        textStyle = TextStyle(fontSize = 15.sp),
                                        keyboardOptions = KeyboardOptions.Default.copy(
                                            keyboardType = KeyboardType.Number,
                                            imeAction = ImeAction.Done
                                        ),
                                        keyboardActions = KeyboardActions(onDone = {
                                            keyboard?.hide()
                                            focusManager.clearFocus()
                                        }),
                                        singleLine = true,
                                        colors = TextFieldDefaults.colors(
                                            focusedContainerColor = colorResource(R.color.secondary),
                                            unfocusedContainerColor = colorResource(R.color.secondary),
                                            disabledContainerColor = colorResource(R.color.text2),
                                        ),
                                    )
                                }
                            }
                        }
                        // "Filtering level" row. It is shown in both V2 layouts, mode 32 included,
                        // whenever isFilteringEnabled is true, and it has no position callback.
                        if (settingsUiState.value.isFilteringEnabled) {
                            Spacer(Modifier.height(20.dp))
                            Row(
                                Modifier
                                    .fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    "Степень фильтрации",
                                    modifier = Modifier.padding(end = 10.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 15.sp
                                )
                                Spacer(Modifier.weight(1f))
                                ExposedDropdownMenuBox(
                                    expanded = settingsUiState.value.filteringExpanded,
                                    onExpandedChange = {
                                        if (sharedUiState.value.isPasswordConfirmed == true) {
                                            viewModel.onFilteringExpandedChanged(!settingsUiState.value.filteringExpanded)
                                        }
                                    },
                                    modifier = Modifier.widthIn(max = 180.dp),
                                ) {
                                    TextField(
                                        value = settingsUiState.value.filteringOptions
                                            .getOrElse(settingsUiState.value.filteringSelected) { "" },
                                        onValueChange = {},
                                        readOnly = true,
                                        enabled = sharedUiState.value.isPasswordConfirmed == true,
                                        textStyle = TextStyle(fontSize = 15.sp),
                                        trailingIcon = {
                                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = settingsUiState.value.filteringExpanded)
                                        },
                                        modifier = Modifier.menuAnchor(),
                                    )
                                    ExposedDropdownMenu(
                                        expanded = settingsUiState.value.filteringExpanded,
                                        onDismissRequest = { viewModel.onFilteringExpandedChanged(false) }
                                    ) {
                                        // A filtering pick closes the menu, marks the screen as
                                        // changed and sends the option's key. Like power, it is
                                        // applied without confirmation.
                                        settingsUiState.value.filteringOptions.forEach { (index, item) ->
                                            DropdownMenuItem(
                                                text = { Text(item, fontSize = 15.sp) },
                                                onClick = {
                                                    viewModel.onFilteringExpandedChanged(false)
                                                    isHasChanges.value = true
                                                    viewModel.onFilteringSelectedChanged(index)
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // The first lambda closes the dialog without changing anything. The second
                        // receives the chosen value. The two integer literals and the current
                        // advIntervalValue are passed through as given.
                        if (isShowCounterDialog.value) {
                            CounterDialogView(
                                remember(isShowCounterDialog) { { isShowCounterDialog.value = false } },
                                { value ->
                                    isHasChanges.value = true
                                    // The value goes to the view model before the dialog closes.
                                    // The dialog is dismissed only after an accepted value is
                                    // handed over.
                                    viewModel.onAdvIntervalValueChanged(value)
                                    isShowCounterDialog.value = false
                                },
                                1,
                                2,
                                settingsUiState.value.advIntervalValue
                            )
                        }
                    } else {
                        // Protocol row for devices without settings V2. Every key, 0 included, is
                        // applied at once with no confirmation dialog, and the dropdown is
                        // narrower, at 150 dp.
                        Row(
                            Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "Протокол",
                                modifier = Modifier.padding(end = 10.dp),
                                color = colorResource(R.color.text1),
                                fontSize = 15.sp
                            )
                            Spacer(Modifier.weight(1f))
                            ExposedDropdownMenuBox(
                                expanded = settingsUiState.value.protocolExpanded,
                                onExpandedChange = {
                                    if (sharedUiState.value.isPasswordConfirmed == true) {
                                        viewModel.onProtocolExpandedChanged(!settingsUiState.value.protocolExpanded)
                                    }
                                },
                                modifier = Modifier.widthIn(max = 150.dp),
                            ) {
                                // Shows the label of protocolSelected from the non-V2
                                // protocolOptions map, or an empty string when the key is missing.
                                TextField(
                                    value = settingsUiState.value.protocolOptions
                                        .getOrElse(settingsUiState.value.protocolSelected) { "" },
                                    onValueChange = {},
                                    readOnly = true,
                                    enabled = sharedUiState.value.isPasswordConfirmed == true,
                                    textStyle = TextStyle(fontSize = 15.sp),
                                    trailingIcon = {
                                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = settingsUiState.value.protocolExpanded)
                                    },
                                    modifier = Modifier.menuAnchor(),
                                )
                                ExposedDropdownMenu(
                                    expanded = settingsUiState.value.protocolExpanded,
                                    onDismissRequest = { viewModel.onProtocolExpandedChanged(false) }
                                ) {
                                    settingsUiState.value.protocolOptions.forEach { (index, item) ->
                                        DropdownMenuItem(
                                            text = { Text(item, fontSize = 15.sp) },
                                            onClick = {
                                                viewModel.onProtocolExpandedChanged(false)
                                                isHasChanges.value = true
                                                viewModel.onProtocolSelectedChanged(index)
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                    // Focus is cleared before the confirmation dialog opens, so a field that is
                    // still being edited commits its raw text first and the saved values include
                    // it. The button is disabled unless isPasswordConfirmed is true.
                    Button(
                        onClick = {
                            focusManager.clearFocus()
                            isConfirmSaveDialogOpen.value = true
                        },
                        modifier = Modifier.onGloballyPositioned(SaveButtonPositionCallback(elements, sharedUiState)),
                        enabled = sharedUiState.value.isPasswordConfirmed == true,
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.green),
                            disabledContainerColor = colorResource(R.color.text3)
                        ),
                    ) {
                        Text("Сохранить", color = Color.White, fontSize = 15.sp)
                    }
                    // Bottom margin below Save, present in both layouts.
                    Spacer(Modifier.height(20.dp))
                    // Room for the manual overlay shown over the bottom of the list
                    if (sharedUiState.value.isShowManualSensor && elements.isNotEmpty()) {
                        // The condition is the same as the one that draws BasSensorManualView, so
                        // the extra 120 dp exist only while that overlay is on screen.
                        Spacer(Modifier.height(120.dp))
                    }
                }
                // Banner pinned to the bottom of the content. It shows only while the user is not
                // authorized and the five-second window from first entry has not ended.
                if (sharedUiState.value.isPasswordConfirmed != true && isNeedAuthShow) {
                    Row(
                        Modifier
                            .widthIn(max = 500.dp)
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 20.dp)
                    ) {
                        NeedAuthView(
                            remember(sharedUiState, isAuth) {
                                {
                                    // Checked again at tap time, so a tap that arrives after
                                    // authorization succeeded does not reopen the password dialog.
                                    if (sharedUiState.value.isPasswordConfirmed != true) {
                                        isAuth.value = true
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    // Picks the guide for detectionModeSelected, which the dropdown handler has already set to the
    // new mode before raising the flag. Modes 4, 5, 6, 9, 10 and 32 each have a view, and any
    // other mode draws nothing.
    if (settingsUiState.value.isShowManualModeDialog) {
        val mode = settingsUiState.value.detectionModeSelected
        // Passed to every guide as reverse. onManualConfirmEvent sets it to false, and the
        // overlay's second callback sets it to true.
        val reverseManualMode = sharedUiState.value.isReverseManualMode

        when (mode) {
            // All six guides share the same two outcomes. Cancel restores prevMode, and confirm
            // saves, enables the manual sensor and goes to the main section.
            4 -> BasSensorSettingsManualRotationPerpendicularView(
                onCancelEvent = { onManualCancelEvent(viewModel, prevMode) },
                onConfirmEvent = { onManualConfirmEvent(viewModel, onMainClick) },
                reverse = reverseManualMode
            )

            5 -> BasSensorSettingsManualRotationParallelView(
                onCancelEvent = { onManualCancelEvent(viewModel, prevMode) },
                onConfirmEvent = { onManualConfirmEvent(viewModel, onMainClick) },
                reverse = reverseManualMode
            )

            6 -> BasSensorSettingsManualAngleView(
                onCancelEvent = { onManualCancelEvent(viewModel, prevMode) },
                onConfirmEvent = { onManualConfirmEvent(viewModel, onMainClick) },
                reverse = reverseManualMode
            )

            9 -> BasSensorSettingsManualBucketView(
                onCancelEvent = { onManualCancelEvent(viewModel, prevMode) },
                onConfirmEvent = { onManualConfirmEvent(viewModel, onMainClick) },
                reverse = reverseManualMode
            )

            10 -> BasSensorSettingsManualBucketTiltView(
                onCancelEvent = { onManualCancelEvent(viewModel, prevMode) },
                onConfirmEvent = { onManualConfirmEvent(viewModel, onMainClick) },
                reverse = reverseManualMode
            )

            32 -> BasSensorSettingsManualVibrationView(
                onCancelEvent = { onManualCancelEvent(viewModel, prevMode) },
                onConfirmEvent = { onManualConfirmEvent(viewModel, onMainClick) },
                reverse = reverseManualMode
            )
        }
    }

    // Full-screen connection progress while connecting. isRequestServices selects its second step,
    // and its back action is onBackClick, the same action the Back handler uses in this state.
    if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) {
        DeviceConnectionView(
            isSecondStep = sharedUiState.value.isRequestServices,
            onBackClick = onBackClick
        )
    }

    // The entered password goes to viewModel.auth. Success or failure comes back later through
    // passwordConfirmedPopupStatus, which the toast effect below handles.
    if (isAuth.value) {
        AuthDialogView(
            onCloseEvent = { isAuth.value = false },
            onConfirmEvent = { pass ->
                isAuth.value = false
                viewModel.auth(pass)
            }
        )
    }

    // Confirming applies data-type key 0 and marks the screen as changed. Dismissing only closes
    // the dialog, so the previous selection stays.
    if (isProtocolDialogOpen.value) {
        ConfirmDialogView(
            onCloseEvent = { isProtocolDialogOpen.value = false },
            onConfirmEvent = {
                isProtocolDialogOpen.value = false
                isHasChanges.value = true
                viewModel.onProtocolSelectedChanged(0)
            },
            text = "Тип данных \"Закрытый\" предназначен для работы в режиме коннекта с устройством. Датчик не будет отображаться на экране сканирования. Активировать тип данных \"Закрытый\"?",
        )
    }

    // Both answers run the stored navigation action and then reset it. Confirming calls
    // saveSettings first; declining leaves without saving.
    if (isConfirmUnsaveDialogOpen.value) {
        ConfirmDialogView(
            onCloseEvent = {
                unsaveDialogCallback.value.invoke()
                unsaveDialogCallback.value = {}
            },
            onConfirmEvent = {
                viewModel.saveSettings()
                unsaveDialogCallback.value.invoke()
                unsaveDialogCallback.value = {}
            },
            text = "Есть несохранённые изменения. Сохранить настройки?",
        )
    }

    // Acceptance clears isHasChanges before saveSettings runs. The outcome of the save is reported
    // by the isSettingsUpdated effect, not here.
    if (isConfirmSaveDialogOpen.value) {
        ConfirmDialogView(
            onCloseEvent = { isConfirmSaveDialogOpen.value = false },
            onConfirmEvent = {
                isConfirmSaveDialogOpen.value = false
                isHasChanges.value = false
                viewModel.saveSettings()
            }
        )
    }

    // The manual type comes from sharedUiState.detectionModeValue, not from the dropdown's
    // detectionModeSelected, and no overlay is drawn when getSensorManualTypeByMode returns null.
    // The overlay receives the map's entries as a list built on this composition.
    if (sharedUiState.value.isShowManualSensor && elements.isNotEmpty()) {
        viewModel.getSensorManualTypeByMode(sharedUiState.value.detectionModeValue)?.let { manualType ->
            BasSensorSettingsManualView(
                {
                    // First callback: turns the manual sensor off. When detectionModeValue is 0,
                    // it also stores the don't-show setting for BasManualType.STORE.
                    viewModel.disableManualSensor()
                    if (sharedUiState.value.detectionModeValue == 0) {
                        viewModel.setDontShowManualMode(BasManualType.STORE, true)
                    }
                },
                {
                    // Second callback: sets reverse mode before going to the main section, so the
                    // guides are later shown with reverse = true.
                    viewModel.setReverseManualMode(true)
                    onMainClick()
                },
                remember(scrollToDown) { { scrollToDown.value = true } },
                remember(scrollToUp) { { scrollToUp.value = true } },
                { viewModel.setDontShowManualMode(manualType, it) },
                manualType,
                scrollToUp.value || scrollToDown.value,
                elements.toList(),
            )
        }
    }

    // Runs each time scrollToUp changes. The true case scrolls to the top and then clears the
    // flag, which restarts this effect with false, and that run does nothing.
    LaunchedEffect(scrollToUp.value) {
        if (scrollToUp.value) {
            scrollState.animateScrollTo(0)
            scrollToUp.value = false
        }
    }

    // Same one-shot handling for scrolling to the bottom, with scrollState.maxValue read at the
    // moment the animation starts.
    LaunchedEffect(scrollToDown.value) {
        if (scrollToDown.value) {
            scrollState.animateScrollTo(scrollState.maxValue)
            scrollToDown.value = false
        }
    }

    // Runs once when the screen enters composition. The condition is evaluated only then, so a
    // user who is already authorized never starts the timer.
    LaunchedEffect(Unit) {
        if (sharedUiState.value.isPasswordConfirmed != true && isNeedAuthShow) {
            coroutineScope.launch {
                // 5000 ms is five seconds. After that the banner disappears, even if the user has
                // not authorized.
                delay(5000)
                isNeedAuthShow = false
            }
        }
    }

    // Keyed on the flag, so readSettings runs once each time it becomes true. The values false and
    // null do nothing.
    LaunchedEffect(sharedUiState.value.isSettingsReceived) {
        if (sharedUiState.value.isSettingsReceived == true) {
            viewModel.readSettings()
        }
    }

    // Shows "Authorization successful" or "Wrong password". The status is then cleared, because
    // the effect reruns only when its key changes, and a second identical result without a change
    // in between would show no toast.
    LaunchedEffect(sharedUiState.value.passwordConfirmedPopupStatus) {
        val result = sharedUiState.value.passwordConfirmedPopupStatus
        when (result) {
            true -> {
                Toast.makeText(context, "Успешная авторизация", Toast.LENGTH_SHORT).show()
                viewModel.clearPasswordConfirmedPopupStatus();
            }

            false -> {
                Toast.makeText(context, "Неверный пароль", Toast.LENGTH_SHORT).show()
                viewModel.clearPasswordConfirmedPopupStatus()
            }

            null -> {
                // init state: do nothing
            }
        }
    }

    // Shows "Settings saved" or "Failed to save settings", then clears the flag so the next save
    // result changes the key again.
    LaunchedEffect(sharedUiState.value.isSettingsUpdated) {
        val result = sharedUiState.value.isSettingsUpdated
        when (result) {
            true -> {
                Toast.makeText(context, "Настройки сохранены", Toast.LENGTH_SHORT).show()
                viewModel.clearSettingsUpdatedFlag();
            }

            false -> {
                Toast.makeText(context, "Не удалось сохранить настройки", Toast.LENGTH_SHORT)
                    .show()
                viewModel.clearSettingsUpdatedFlag();
            }

            null -> {
                // init state: do nothing
            }
        }
    }

    // Shows "Command sent" or "Failed to send command", then clears the flag under the same
    // key-change rule.
    LaunchedEffect(sharedUiState.value.isCommandSent) {
        val result = sharedUiState.value.isCommandSent
        when (result) {
            true -> {
                Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }

            false -> {
                Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag();
            }

            null -> {
                // init state: do nothing
            }
        }
    }

    // While connecting, Back calls onBackClick and skips the unsaved-changes check. In any other
    // state it behaves like the main-section button in the navigation bar.
    BackHandler {
        // State connecting
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) {
            onBackClick();
            return@BackHandler;
        }

        // Same deferral as the navigation bar: with unsaved edits, the main-section navigation
        // waits for the prompt.
        if (isHasChanges.value) {
            isConfirmUnsaveDialogOpen.value = true
            unsaveDialogCallback.value = onMainClick
        } else {
            onMainClick()
        }
    }
}

// Closes the manual mode dialog, saves the settings and switches the sensor to manual mode.
private fun onManualConfirmEvent(model: BasSharedViewModel, onConfirmed: () -> Unit) {
    // The order is: close the dialog, save, clear reverse mode, enable the manual sensor, then
    // navigate. The caller's navigation therefore runs after every view-model call has been
    // issued.
    model.setSettingsShowManualModeDialogState(false)
    model.saveSettings()
    model.setReverseManualMode(false)
    model.enableManualSensor()
    onConfirmed()
}

// Closes the manual mode dialog and restores the previously selected detection mode, if any.
private fun onManualCancelEvent(model: BasSharedViewModel, previousDetectionMode: MutableIntState) {
    model.setSettingsShowManualModeDialogState(false)
    // Example: prevMode holds 6, so mode 6 is selected again. If it still holds -1, only the
    // dialog closes and the new mode stays selected.
    if (previousDetectionMode.intValue >= 0) {
        model.onDetectionModeSelectedChanged(previousDetectionMode.intValue)
    }
}

/**
 * Preview at the default device size, wrapped in the app theme so that theme colors and typography
 * resolve.
 */
@Composable
@Preview
fun BasSensorSettingsViewPreview() {
    ArnaviSensorConfiguratorTheme {
        ComposableSingletonsBasSensorSettingsView.lambda_2()
    }
}
/**
 * Preview on a small 320×480 dp portrait screen at 420 dpi, where the form has to scroll.
 */
@Composable
@Preview(
    device = "spec:shape = Normal,width=320,height=480,unit=dp,dpi=420"
)
fun BasSensorSettingsViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        ComposableSingletonsBasSensorSettingsView.lambda_3()
    }
}
/**
 * Preview on a 480×320 dp landscape screen at 420 dpi, with little vertical room for the form.
 */
@Composable
@Preview(
    device = "spec:shape = Normal,width=480,height=320,unit=dp,dpi=420"
)
fun BasSensorSettingsViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        ComposableSingletonsBasSensorSettingsView.lambda_4()
    }
}

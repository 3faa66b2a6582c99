/*
 * Draws the settings screen for a BGS sensor and passes the user's edits to BgsSharedViewModel,
 * which holds all sensor state. The screen reads two state flows from the view model. The shared
 * one carries connection, authorization and result flags, and the settings one carries the values
 * being edited. Every change goes through a view-model call, so the composable itself keeps only
 * dialog visibility, focus and scroll state. Editing needs a confirmed password: until then the
 * inputs are disabled and a prompt offers authorization. Edits are sent only when the user
 * confirms saveSettings, and the view model's one-shot result flags become toasts that are then
 * cleared.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import android.widget.Toast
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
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
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bgs.navigationBar.BgsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.CounterDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The callbacks default to no-ops, so the previews can call this with only a view model.
 * onMainClick and onServiceClick switch tabs through the navigation bar, and Back also uses
 * onMainClick. onBackClick is wired only to the connection overlay and to Back while connecting.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BgsSensorSettingsView(viewModel: BgsSharedViewModel, onMainClick: () -> Unit= {}, onServiceClick: () -> Unit= {}, onBackClick: () -> Unit= {}) {
    // Lifecycle-aware collection stops reading the flow while the screen is below STARTED.
    // Everything below reads it through .value, so each new state recomposes the parts that use
    // it.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()
    val settingsUiState = viewModel.settingsUiState.collectAsStateWithLifecycle()
    // Used only by the authorization-prompt timer effect near the end.
    val coroutineScope = rememberCoroutineScope()
    // Starts true so the authorization prompt is visible on entry. The timer effect turns it off
    // after 2000 ms, and nothing in this composable turns it back on while the screen stays
    // composed.
    val isNeedAuthShow = remember { mutableStateOf(true) }
    // Controls the password dialog. It is passed to AuthLockIcon and set by the prompt's button,
    // and the dialog's close and confirm callbacks both reset it.
    val isShowAuthDialog = remember { mutableStateOf(false) }
    // Set by the save button after focus is cleared. Reset by both callbacks of the confirm
    // dialog.
    val isShowSaveSettingsDialog = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // The same FocusRequester is attached to both the latitude and longitude fields.
    val focusRequester = remember { FocusRequester() }
    // Three places call clearFocus: the background tap, the keyboard Done action and the save
    // button. Clearing focus is what makes a coordinate field commit its typed text.
    val focusManager = LocalFocusManager.current
    val scrollState = rememberScrollState()
    // Setting this or scrollToUp to true starts the matching effect below, which scrolls and then
    // resets the flag to false.
    val scrollToDown = remember { mutableStateOf(false) }
    val scrollToUp = remember { mutableStateOf(false) }
    // Can be null when no software keyboard controller is available, hence the safe call in the
    // Done actions.
    val keyboardController = LocalSoftwareKeyboardController.current

    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(Modifier.fillMaxWidth().background(colorResource(R.color.secondary)).padding(top = 10.dp, bottom = 10.dp)) {
                    // The button's own onClick does nothing. The icon inside receives the shared
                    // state and the dialog flag.
                    Button(
                        onClick = {},
                        modifier = Modifier.align(Alignment.CenterStart).width(50.dp).height(40.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                        ),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        AuthLockIcon(sharedUiState, isShowAuthDialog)
                    }
                    Text("НАСТРОЙКИ", Modifier.align(Alignment.Center), color = Color.Black, fontSize = 18.sp)
                }
            },
            bottomBar = {
                BgsSensorNavigationBarView(
                    selectedIndex = 1,
                    onMainClick = { onMainClick() },
                    onServiceClick = { onServiceClick() }
                )
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier.fillMaxSize().background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { focusManager.clearFocus() }
            ) {
                // The form scrolls vertically and is capped at 500 dp wide, centred at the top, so
                // it stays narrow on wide screens such as the 720 dp preview. A tap outside a
                // field lands on the surrounding Box, whose ripple-free clickable clears focus.
                Column(
                    modifier = Modifier.verticalScroll(scrollState).align(Alignment.TopCenter)
                        .widthIn(max = 500.dp).padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(25.dp))
                    // The interval and power rows appear only when the sensor reports support for
                    // the second settings version. Otherwise the form starts with latitude.
                    if(sharedUiState.value.isSettingsV2Supported) {
                        // This is remembered inside the if block. If the block leaves composition,
                        // the flag is dropped and starts false again when the block returns.
                        val isShowIntervalDialog = remember { mutableStateOf(false) }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("Интервал, секунд", modifier = Modifier.padding(end = 10.dp), color = colorResource(R.color.text1), fontSize = 15.sp)
                            Spacer(Modifier.weight(1f))
                            // The field is disabled, so no keyboard opens and the empty
                            // onValueChange is never needed; taps go to the clickable modifier
                            // instead. While confirmed, the disabled colors imitate an active
                            // field (black text on the secondary color). Otherwise the field uses
                            // the body text color on text2. isPasswordConfirmed is nullable, and
                            // null counts as not confirmed throughout this screen.
                            TextField(
                                value = settingsUiState.value.advIntervalValue.toString(),
                                onValueChange = {},
                                modifier = Modifier.widthIn(max = 180.dp)
                                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                                        //открытие диалога выбора интервала
                                        if(sharedUiState.value.isPasswordConfirmed == true) isShowIntervalDialog.value = true
                                    },
                                enabled = false,
                                textStyle = TextStyle(fontSize = 15.sp),
                                singleLine = true,
                                colors = TextFieldDefaults.colors(
                                    disabledTextColor = if(sharedUiState.value.isPasswordConfirmed == true)  Color.Black else
                                        MaterialTheme.typography.bodyMedium.color,
                                    disabledContainerColor = if(sharedUiState.value.isPasswordConfirmed == true) colorResource(R.color.secondary)
                                    else colorResource(R.color.text2),
                                )
                            )
                        }
                        Spacer(Modifier.height(20.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("Мощность сигнала", modifier = Modifier.padding(end = 10.dp), color = colorResource(R.color.text1), fontSize = 15.sp)
                            Spacer(Modifier.weight(1f))
                            // Whether the list is expanded lives in the view model as
                            // advPowerExpanded. A tap toggles it only when the password is
                            // confirmed, so an unconfirmed user cannot open the list.
                            ExposedDropdownMenuBox(
                                expanded = settingsUiState.value.advPowerExpanded,
                                onExpandedChange = {
                                    //открытие/закрытие списка выбора мощности
                                    if(sharedUiState.value.isPasswordConfirmed == true) viewModel.onAdvPowerExpandedChanged(!settingsUiState.value.advPowerExpanded)
                                },
                                modifier = Modifier.widthIn(max = 180.dp)
                            ) {
                                // The selected value is stored, then the menu is closed; the value
                                // reaches the sensor on save.
                                AdvPowerMenu(
                                    onItemClick = { value ->
                                        //выбор значения мощности
                                        viewModel.onAdvPowerSelectedChanged(value)
                                        viewModel.onAdvPowerExpandedChanged(false)
                                    },
                                    enabled = sharedUiState.value.isPasswordConfirmed == true,
                                    advPowerValue = settingsUiState.value.advPowerSelected,
                                    advPowerOptions = settingsUiState.value.advPowerOptions,
                                    onExpandedChange = { viewModel.onAdvPowerExpandedChanged(it) },
                                    expanded = settingsUiState.value.advPowerExpanded
                                )
                            }
                        }
                        // Values are bounded to 1..10 seconds. Confirm closes the dialog and
                        // passes the value to onAdvIntervalValueChanged.
                        if(isShowIntervalDialog.value) CounterDialogView(
                            onCloseEvent = { isShowIntervalDialog.value = false },
                            onConfirmEvent = { value ->
                                isShowIntervalDialog.value = false
                                viewModel.onAdvIntervalValueChanged(value)
                            },
                            min = 1,
                            max = 10,
                            selectedValue = settingsUiState.value.advIntervalValue
                        )
                        // Closes the second-version block. Without that support, the divider is
                        // absent too.
                        HorizontalDivider(modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp), color = colorResource(R.color.text3))
                    }
                    // The number keyboard offers a Done action that hides the keyboard and clears
                    // focus, which triggers the commit described on the field. The focus lambda
                    // reads settingsUiState.value when it fires, not when it is composed, so it
                    // commits the latest raw text.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Широта", modifier = Modifier.padding(end = 10.dp), color = colorResource(R.color.text1), fontSize = 15.sp)
                        Spacer(Modifier.weight(1f))
                        // Each keystroke only stores raw text through setLatRawValue. The value is
                        // committed through setLatValue when the field loses focus. onFocusChanged
                        // also fires once when first attached, with isFocused false.
                        TextField(
                            value = settingsUiState.value.latRawValue,
                            onValueChange = { newValue -> viewModel.setLatRawValue(newValue) },
                            modifier = Modifier.widthIn(max = 180.dp).focusRequester(focusRequester).onFocusChanged { event ->
                                //потеря фокуса элементом широты
                                if(!event.isFocused) viewModel.setLatValue(settingsUiState.value.latRawValue)
                            },
                            enabled = sharedUiState.value.isPasswordConfirmed == true,
                            textStyle = TextStyle(fontSize = 15.sp),
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    keyboardController?.hide()
                                    focusManager.clearFocus()
                                }
                            ),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = colorResource(R.color.secondary),
                                unfocusedContainerColor = colorResource(R.color.secondary),
                                disabledContainerColor = colorResource(R.color.text2),
                            )
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    // The longitude handler receives the State holder itself rather than a
                    // snapshot of its value. The field's enabled state and Done behaviour match
                    // latitude.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Долгота", modifier = Modifier.padding(end = 10.dp), color = colorResource(R.color.text1), fontSize = 15.sp)
                        Spacer(Modifier.weight(1f))
                        // Same raw-then-commit flow as latitude, through LonValueChangedHandler and
                        // LonFocusLostHandler.
                        TextField(
                            value = settingsUiState.value.lonRawValue,
                            onValueChange = LonValueChangedHandler(viewModel),
                            //потеря фокуса элементом долготы
                            modifier = Modifier.widthIn(max = 180.dp).focusRequester(focusRequester).onFocusChanged(LonFocusLostHandler(viewModel, settingsUiState)),
                            enabled = sharedUiState.value.isPasswordConfirmed == true,
                            textStyle = TextStyle(fontSize = 15.sp),
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    keyboardController?.hide()
                                    focusManager.clearFocus()
                                }
                            ),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = colorResource(R.color.secondary),
                                unfocusedContainerColor = colorResource(R.color.secondary),
                                disabledContainerColor = colorResource(R.color.text2),
                            )
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    // Clearing focus first makes a focused coordinate field lose focus, so its raw
                    // text is committed through setLatValue or LonFocusLostHandler before the confirm
                    // dialog opens and saveSettings runs.
                    Button(
                        onClick = {
                            //сохранение настроек через диалог подтверждения
                            focusManager.clearFocus()
                            isShowSaveSettingsDialog.value = true
                        },
                        enabled = sharedUiState.value.isPasswordConfirmed == true,
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.green), disabledContainerColor = colorResource(R.color.text3)
                        )
                    ) { Text("Сохранить настройки", fontSize = 16.sp) }
                    Spacer(Modifier.height(20.dp))
                }
                //заглушка блока авторизации
                if (sharedUiState.value.isPasswordConfirmed != true && isNeedAuthShow.value) {
                    // The prompt is drawn over the bottom of the form inside the same Box. It
                    // shows only while the password is unconfirmed and isNeedAuthShow is still
                    // true.
                    Row(
                        modifier = Modifier.widthIn(max = 500.dp).align(Alignment.BottomCenter).padding(bottom = 20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Opening the dialog here leads to viewModel.auth once a password is
                        // confirmed.
                        NeedAuthView(onAuthClick = { isShowAuthDialog.value = true })
                    }
                }
            }
        }
    }
    // The connection overlay is composed after the outer Box, so it draws over the whole screen
    // while the state is CONNECTING. Its callback leaves through onBackClick.
    if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING)
        DeviceConnectionView(sharedUiState.value.isRequestServices) { onBackClick() }
    // Confirm closes the dialog before calling auth. The result comes back through
    // passwordConfirmedPopupStatus and is shown by the effect below.
    if (isShowAuthDialog.value)
        AuthDialogView(onCloseEvent = { isShowAuthDialog.value = false }, onConfirmEvent = { password ->
            isShowAuthDialog.value = false
            viewModel.auth(password)
        })
    // saveSettings sends the values held in the view model. The outcome arrives as
    // isSettingsUpdated and is turned into a toast below.
    if(isShowSaveSettingsDialog.value)
        ConfirmDialogView(onCloseEvent = { isShowSaveSettingsDialog.value = false }, onConfirmEvent = {
            isShowSaveSettingsDialog.value = false
            viewModel.saveSettings()
        })
    //прокрутка настроек вверх
    LaunchedEffect(scrollToUp.value) {
        // The effect restarts whenever the flag changes. Resetting it to false after the animation
        // lets a later true start it again, and the run caused by that reset does nothing.
        if (scrollToUp.value) {
            scrollState.animateScrollTo(0)
            scrollToUp.value = false
        }
    }
    //прокрутка настроек вниз
    LaunchedEffect(scrollToDown.value) {
        if (scrollToDown.value) {
            // maxValue is the bottom of the column's scroll range, so this shows the save button.
            scrollState.animateScrollTo(scrollState.maxValue)
            scrollToDown.value = false
        }
    }
    //заглушка блока авторизации
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition. If the user is
        // not yet confirmed, the prompt is hidden after 2000 ms. The job runs in the remembered
        // coroutineScope rather than the effect's own scope.
        if(sharedUiState.value.isPasswordConfirmed != true && isNeedAuthShow.value) coroutineScope.launch {
            delay(2000)
            isNeedAuthShow.value = false
        }
    }
    //если настройки получены
    LaunchedEffect(sharedUiState.value.isSettingsReceived) {
        //чтение настроек
        if(sharedUiState.value.isSettingsReceived == true) viewModel.readSettings()
    }
    // Keyed on the status, so the effect runs each time it changes. true and false each show one
    // toast and then ask the view model to clear the status. null shows nothing.
    LaunchedEffect(sharedUiState.value.passwordConfirmedPopupStatus) {
        //оповещение о статусе авторизации
        when (sharedUiState.value.passwordConfirmedPopupStatus) {
            true -> {
                Toast.makeText(context, "Успешная авторизация", Toast.LENGTH_SHORT).show()
                viewModel.clearPasswordConfirmedPopupStatus()
            }
            false -> {
                Toast.makeText(context, "Неверный пароль", Toast.LENGTH_SHORT).show()
                viewModel.clearPasswordConfirmedPopupStatus()
            }
            null -> {}
        }
    }
    //настройки обновлены
    LaunchedEffect(sharedUiState.value.isSettingsUpdated) {
        // Reports the save started from the confirm dialog, with the same pattern: one toast per
        // non-null value, then a call to clear the flag.
        when (sharedUiState.value.isSettingsUpdated) {
            true -> {
                Toast.makeText(context, "Настройки сохранены", Toast.LENGTH_SHORT).show()
                viewModel.clearSettingsUpdatedFlag()
            }
            false -> {
                Toast.makeText(context, "Не удалось сохранить настройки", Toast.LENGTH_SHORT).show()
                viewModel.clearSettingsUpdatedFlag()
            }
            null -> {}
        }
    }
    //команда отправлена
    LaunchedEffect(sharedUiState.value.isCommandSent) {
        // Same pattern for the command result held in the shared state. Each non-null value gives
        // one toast and then a clear call.
        when (sharedUiState.value.isCommandSent) {
            true -> {
                Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }
            false -> {
                Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }
            null -> {}
        }
    }
    // Back is always handled here and never falls through to the default. While connecting it
    // calls onBackClick; otherwise it goes to the main tab through onMainClick.
    BackHandler {
        if(sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) onBackClick() else onMainClick()
    }
}

/**
 * Renders the screen at 440 by 480 dp inside the app theme, with the view model obtained from
 * viewModel().
 */
@Preview(
    name = "440 480 Small",
    widthDp = 440,
    heightDp = 480,
    showBackground = true
)
@Composable
fun BgsSensorSettingsViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BgsSensorSettingsView(viewModel())
    }
}

/**
 * At 720 dp wide, this preview shows the 500 dp width cap on the form.
 */
@Preview(
    name = "720 1560 Big",
    widthDp = 720,
    heightDp = 1560,
    showBackground = true
)
@Composable
fun BgsSensorSettingsViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BgsSensorSettingsView(viewModel())
    }
}

/**
 * Uses the preview tool's default size, with the same theme and view-model setup as the two
 * previews above.
 */
@Preview(
    name = "default",
    showBackground = true
)
@Composable
fun BgsSensorSettingsViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BgsSensorSettingsView(viewModel())
    }
}

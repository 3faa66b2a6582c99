/*
 * Builds the settings screen for a BMS sensor as a Compose Scaffold, with a top bar holding a lock
 * icon and title, a bottom navigation bar with index 1 selected, and a scrollable form of
 * dropdowns and numeric text fields followed by a save button. Field values and dropdown expansion
 * are read from the view model's settingsUiState, and each edit is passed to a helper function
 * together with the view model, so local state covers only the dialog and hint visibility flags.
 * Editing and saving are enabled only when sharedUiState.isPasswordConfirmed is exactly true.
 * After the Scaffold, the screen emits the connection overlay and the dialogs, and then effects
 * keyed on flags in sharedUiState show a toast and call the matching clear method on the view
 * model.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import android.app.Application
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bms.navigationBar.BmsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.bms.service.AuthLockIcon
import com.gardato.arnavisensorconfigurator.compose.bms.service.hideAuthDialogAfterDelay
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.launch

/**
 * The opt-in is needed for ExposedDropdownMenuBox. onMainClick and onServiceClick go to the
 * navigation bar, and onMainClick is also used by the back handler. onBackClick is reached from
 * the connection overlay and from system back while connecting. All three callbacks default to
 * no-ops, which lets the previews call the screen with only a view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BmsSensorSettingsView(
    viewModel: BmsSharedViewModel,
    onMainClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
    ){

    // The State object is kept as well as its delegated value because AuthLockIcon takes the State
    // itself rather than a value read at this composition.
    val sharedUiStateHolder = viewModel.sharedUiState.collectAsStateWithLifecycle()
    val sharedUiState by sharedUiStateHolder
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // form shows the last collected settings until the screen is active again.
    val settingsUiState by viewModel.settingsUiState.collectAsStateWithLifecycle()

    // Bound to this composition, so the launched job is cancelled when the screen leaves
    // composition. It is used only to launch the auth hint timer.
    val coroutineScope = rememberCoroutineScope()

    // Starts true so the auth hint appears on each entry until the user taps it or the delay hides it.
    val isNeedAuthShowHolder = remember { mutableStateOf(true) }
    var isNeedAuthShow by isNeedAuthShowHolder
    // Kept as a MutableState object so AuthLockIcon can change it directly. The NeedAuthView
    // callback also sets it to true, and both actions of AuthDialogView set it back to false.
    val isShowAuthDialogHolder = remember { mutableStateOf(false) }
    var isShowAuthDialog by isShowAuthDialogHolder
    // Set only by the save button, and cleared by either action of the save confirmation dialog.
    var isShowSaveSettingsDialog  by remember { mutableStateOf(false) }
    // Drives the confirmation dialog for the "Закрытый" data type. Confirming it passes 0 to
    // onProtocolSelectedChanged on the view model.
    var isShowClosedProtocolWarning by remember { mutableStateOf(false) }

    // Used only as the context for the result toasts in the effects below.
    val context = LocalContext.current

    val focusRequester = remember { FocusRequester() }

    // Focus is cleared on a background tap, on the save tap and on the keyboard Done action.
    // Clearing focus makes the focused field's onFocusChanged callback run with the unfocused
    // state.
    val localFocusManager = LocalFocusManager.current
    // Can be null when no software keyboard controller is available, so every use goes through a
    // safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // === SCAFFOLD ===
    Scaffold(
        topBar = {
            Box (
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(R.color.secondary))
                    .padding(top = 10.dp, bottom = 10.dp)
            ) {
                // The button does nothing on click. It only provides a transparent 50 by 40 dp
                // frame with zero content padding, so the default button padding does not shrink
                // the icon. Taps are handled by AuthLockIcon.
                Button(
                    onClick = {},
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .width(50.dp) // размер кнопки
                        .height(40.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                        disabledContainerColor = Color.Transparent
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    // The lock icon receives the shared state and the dialog flag; tapping it opens the
                    // auth dialog while not authorised.
                    AuthLockIcon(
                        sharedUiState = sharedUiStateHolder,
                        isShowAuthDialog = isShowAuthDialogHolder,
                    )
                } // END Button

                // The title is aligned to the centre of the same Box as the button, so it stays
                // centred on the full bar width whatever size the button has.
                Text(
                    text = "НАСТРОЙКИ",
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = Color.Black,
                    fontSize = 18.sp,
                )
            } // END Box
        }, //END topBar

        bottomBar = {
            BmsSensorNavigationBarView(
                selectedIndex = 1,
                onMainClick = onMainClick,
                onServiceClick = onServiceClick,

                )
        }, // END bottomBar
    ) {
            // Only the top and bottom insets are applied. The form column adds its own 15 dp
            // horizontal padding.
            innerPadding ->

        // === MAIN CONTENT ===
        Box (
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.primary))
                .padding(
                    top = innerPadding.calculateTopPadding(),
                    bottom = innerPadding.calculateBottomPadding()
                )
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = { localFocusManager.clearFocus() }
                )
        ) {

            // verticalScroll is applied before the width cap and padding. The whole form scrolls
            // as one piece, stays at most 500 dp wide, and is centred at the top on wide screens.
            Column (
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .align(Alignment.TopCenter)
                    .widthIn(max = 500.dp)
                    .padding(horizontal = 15.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Отступ сверху
                Spacer(Modifier.height(25.dp))

                // When the device does not report support for the newer settings set, the column
                // has only its spacers and the save button. The save button is still enabled once
                // authorised.
                if (sharedUiState.isSettingsV2Supported) {
                    // Interval
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Интервал, секунд",
                            modifier = Modifier
                                .padding(end = 10.dp),
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                        // The weighted spacer takes all free width, which pushes the dropdown to
                        // the right edge. The label keeps its natural width plus 10 dp of end
                        // padding.
                        Spacer(modifier = Modifier.weight(1f))

                        // Expansion is not toggled locally. The box reports the requested state to
                        // advIntervalChanged together with the current shared and settings state,
                        // and the menu opens only if settingsUiState.advIntervalExpanded becomes
                        // true as a result.
                        ExposedDropdownMenuBox(
                            expanded = settingsUiState.advIntervalExpanded,
                            onExpandedChange =
                                { newExpanded ->
                                    advIntervalChanged(
                                        viewModel = viewModel,
                                        sharedUiState = sharedUiState,
                                        settingsUiState = settingsUiState,
                                        newExpanded = newExpanded,
                                        )
                                },
                            modifier = Modifier
                                .widthIn(max = 180.dp)
                        ) {
                            // Builds the box content from the same three inputs the change handler
                            // receives, inside the dropdown box scope.
                            advIntervalMenu(
                                viewModel = viewModel,
                                sharedUiState = sharedUiState,
                                settingsUiState = settingsUiState,
                            ) //END MENU
                        } //END ExposesDropDownBox
                    } //END Row

                    Spacer(modifier = Modifier.height(20.dp))

                    // Power
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Мощность сигнала",
                            modifier = Modifier
                                .padding(end = 10.dp),
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Follows the same pattern as the interval box: advPowerChanged receives
                        // the requested state, and the box follows
                        // settingsUiState.advPowerExpanded.
                        ExposedDropdownMenuBox(
                            expanded = settingsUiState.advPowerExpanded,
                            onExpandedChange =
                                { newExpanded ->
                                    advPowerChanged(
                                        viewModel = viewModel,
                                        sharedUiState = sharedUiState,
                                        settingsUiState = settingsUiState,
                                        newExpanded = newExpanded,
                                    )
                                },
                            modifier = Modifier
                                .widthIn(max = 180.dp)
                        ) {
                            // Builds the power choices inside the dropdown box scope, using the
                            // same inputs as advPowerChanged.
                            advPowerMenu(
                                viewModel = viewModel,
                                sharedUiState = sharedUiState,
                                settingsUiState = settingsUiState,
                            ) // END MENU
                        } // END ExposedDropDownBox
                    }// END Row

                    // Separates the advertising group, interval and power, from the mode selector.
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 20.dp),
                        color = colorResource(R.color.text3)
                    )

                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Режим работы",
                            modifier = Modifier
                                .padding(end = 10.dp),
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Follows the same pattern as the other dropdowns: modeChanged receives
                        // the requested state, and the box shows settingsUiState.modeExpanded.
                        ExposedDropdownMenuBox(
                            expanded = settingsUiState.modeExpanded,
                            onExpandedChange =
                                { newExpanded ->
                                    modeChanged(
                                        viewModel = viewModel,
                                        sharedUiState = sharedUiState,
                                        settingsUiState = settingsUiState,
                                        newExpanded = newExpanded,
                                        )
                                },
                            modifier = Modifier
                                .widthIn(max = 180.dp)
                        ) {
                            // Builds the mode choices from the same inputs that modeChanged
                            // receives.
                            modeMenu(
                                viewModel = viewModel,
                                sharedUiState = sharedUiState,
                                settingsUiState = settingsUiState,
                            ) // END MENU
                        } // END ExposesDropDownBox
                    } // END Row

                    // Separates the mode selector from the four numeric detection fields.
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 20.dp),
                        color = colorResource(R.color.text3)
                    )

                    // RPM Level
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label is capped at 150 dp and broken with an explicit newline. The
                        // 18 sp line height keeps the two 15 sp lines compact, so the row height
                        // follows the label rather than the field.
                        Text(
                            text = "Уровень детекции\nработы механизма",
                            modifier = Modifier
                                .padding(end = 10.dp)
                                .widthIn(max = 150.dp),
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp,
                            lineHeight = 18.sp
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // The field is controlled. It shows settingsUiState.rpmLevelRawValue and
                        // sends every keystroke to rpmLevelChanged, so text that the helper does
                        // not write back to the state does not stay on screen. enabled compares a
                        // nullable Boolean with true, so both null and false keep the field
                        // disabled.
                        TextField(
                            value = settingsUiState.rpmLevelRawValue,
                            onValueChange = {
                                rpmLevelChanged(
                                    viewModel = viewModel,
                                    newRawValueString = it,
                                )
                            },
                            modifier = Modifier
                                .widthIn(max = 180.dp)
                                .focusRequester(focusRequester)
                                .onFocusChanged{
                                    // Receives the settingsUiState value captured at the last
                                    // recomposition, together with the new focus state, so the
                                    // handler can act on what was typed when the field loses
                                    // focus.
                                    rpmLevelFocusChanged(
                                        viewModel = viewModel,
                                        settingsUiState = settingsUiState,
                                        focusState = it,
                                    )
                                },
                            enabled = sharedUiState.isPasswordConfirmed == true,
                            textStyle = TextStyle(fontSize = 15.sp),
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    keyboardController?.hide()
                                    localFocusManager.clearFocus()
                                }
                            ),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = colorResource(R.color.secondary),
                                unfocusedContainerColor = colorResource(R.color.secondary),
                                disabledContainerColor = colorResource(R.color.text2),
                            )
                        )
                    } // END Row

                    // Adds the same 20 dp gap that separates each numeric row.
                    Spacer(modifier = Modifier.height(20.dp))

                    // MinRPM
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label uses the same 150 dp cap and explicit newline as the other
                        // numeric rows, so all four fields line up at the right edge.
                        Text(
                            text = "Минимально детектируемые\nобороты двигателя",
                            modifier = Modifier
                                .padding(end = 10.dp)
                                .widthIn(max = 150.dp),
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp,
                            lineHeight = 18.sp
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Controlled by settingsUiState.rpmMinValueRawValue, and each keystroke
                        // goes to rpmMinChanged. It is disabled unless the password is confirmed,
                        // and Done hides the keyboard and clears focus.
                        TextField(
                            value = settingsUiState.rpmMinValueRawValue,
                            onValueChange = {
                                rpmMinChanged(
                                    viewModel = viewModel,
                                    newRawValueString = it,
                                )
                            },
                            modifier = Modifier
                                .widthIn(max = 180.dp)
                                .focusRequester(focusRequester)
                                .onFocusChanged{
                                    // Runs rpmMinFocusChanged with the settings state from the
                                    // last composition whenever the field's focus state changes.
                                    rpmMinFocusChanged(
                                        viewModel = viewModel,
                                        settingsUiState = settingsUiState,
                                        focusState = it,
                                    )
                                },
                            enabled = sharedUiState.isPasswordConfirmed == true,
                            textStyle = TextStyle(fontSize = 15.sp),
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    keyboardController?.hide()
                                    localFocusManager.clearFocus()
                                }
                            ),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = colorResource(R.color.secondary),
                                unfocusedContainerColor = colorResource(R.color.secondary),
                                disabledContainerColor = colorResource(R.color.text2),
                            )
                        )
                    } // END Row

                    Spacer(modifier = Modifier.height(20.dp))

                    // MaxRPM
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Follows the same label layout as the minimum field, with a two-line text
                        // capped at 150 dp.
                        Text(
                            text = "Максимально детектируемые\nобороты двигателя",
                            modifier = Modifier
                                .padding(end = 10.dp)
                                .widthIn(max = 150.dp),
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp,
                            lineHeight = 18.sp
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Controlled by settingsUiState.rpmMaxRawValue, and each keystroke goes to
                        // rpmMaxChanged. It has the same enablement and IME handling as the other
                        // numeric fields.
                        TextField(
                            value = settingsUiState.rpmMaxRawValue,
                            onValueChange = {
                                rpmMaxChanged(
                                    viewModel = viewModel,
                                    newRawValueString = it,
                                )
                            },
                            modifier = Modifier
                                .widthIn(max = 180.dp)
                                .focusRequester(focusRequester)
                                .onFocusChanged{
                                    // Runs rpmMaxFocusChanged whenever the field's focus state
                                    // changes, passing the settings state captured at the last
                                    // composition.
                                    rpmMaxFocusChanged(
                                        viewModel = viewModel,
                                        settingsUiState = settingsUiState,
                                        focusState = it,
                                    )
                                },
                            enabled = sharedUiState.isPasswordConfirmed == true,
                            textStyle = TextStyle(fontSize = 15.sp),
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    keyboardController?.hide()
                                    localFocusManager.clearFocus()
                                }
                            ),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = colorResource(R.color.secondary),
                                unfocusedContainerColor = colorResource(R.color.secondary),
                                disabledContainerColor = colorResource(R.color.text2),
                            )
                        )

                    } // END Row
                    // Adds the gap before the last numeric row.
                    Spacer(modifier = Modifier.height(20.dp))

                    // UseLevel
                    Row (
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Уровень движения\nво время использования",
                            modifier = Modifier
                                .padding(end = 10.dp)
                                .widthIn(max = 150.dp),
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp,
                            lineHeight = 18.sp
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Controlled by settingsUiState.useLevelRawValue, and each keystroke goes
                        // to useLevelChanged. Done hides the keyboard first and then clears focus,
                        // which makes the focus handler below run.
                        TextField(
                            value = settingsUiState.useLevelRawValue,
                            onValueChange = {
                                useLevelChanged(
                                    viewModel = viewModel,
                                    newRawValueString = it,
                                )
                            },
                            modifier = Modifier
                                .widthIn(max = 180.dp)
                                .focusRequester(focusRequester)
                                .onFocusChanged{
                                    // Runs useLevelFocusChanged whenever the field's focus state
                                    // changes, passing the settings state captured at the last
                                    // composition.
                                    useLevelFocusChanged(
                                        viewModel = viewModel,
                                        settingsUiState = settingsUiState,
                                        focusState = it,
                                    )
                                },
                            enabled = sharedUiState.isPasswordConfirmed == true,
                            textStyle = TextStyle(fontSize = 15.sp),
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    keyboardController?.hide()
                                    localFocusManager.clearFocus()
                                }
                            ),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = colorResource(R.color.secondary),
                                unfocusedContainerColor = colorResource(R.color.secondary),
                                disabledContainerColor = colorResource(R.color.text2),
                            )
                        )
                    } // END Row

                } // END IF

                // The save button sits outside the support check, so it is always shown. Its click
                // clears focus before it opens the confirmation dialog, which lets the focused
                // field's onFocusChanged handler run first. It uses the same nullable check as the
                // fields, so null counts as not authorised.
                Spacer(modifier = Modifier.height(20.dp))

                // Save Button
                Button(
                    onClick = {
                        localFocusManager.clearFocus()
                        isShowSaveSettingsDialog = true
                    },
                    enabled = sharedUiState.isPasswordConfirmed == true,
                    shape = MaterialTheme.shapes.small,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(R.color.green),
                        disabledContainerColor = colorResource(R.color.text3)
                    )
                ) {
                    Text(text = "Сохранить")
                }

                // Leaves room at the end of the scroll so the button does not touch the bottom
                // bar.
                Spacer(modifier = Modifier.height(20.dp))

            } // END Column

            // Need auth
            if(!(sharedUiState.isPasswordConfirmed == true) && isNeedAuthShow) {
                // The hint is a sibling of the column inside the main Box, aligned to the bottom.
                // It overlays the form rather than taking space in it, and shows only while not
                // authorised and while the hint flag is still true.
                Row(
                    modifier = Modifier
                        .widthIn(max = 500.dp)
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 20.dp)
                ) {
                    // A tap opens the password dialog and turns the hint off. Nothing in this
                    // screen sets the hint flag back to true, so the hint stays hidden until the
                    // screen is composed again.
                    NeedAuthView(
                        onAuthClick = {
                            isShowAuthDialog = true
                            isNeedAuthShow = false
                        }
                    )
                }
            } // END IF
        } // END MAIN CONTENT Box
    } // END Scaffold

    // Shown only in the CONNECTING state. isRequestServices is passed as the second-step flag, and
    // backing out of the overlay calls onBackClick.
    if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
        DeviceConnectionView(
            isSecondStep = sharedUiState.isRequestServices,
            onBackClick = { onBackClick() },
        )
    }

    // The dialog is closed before viewModel.auth runs. The result is not returned here; it arrives
    // later as passwordConfirmedPopupStatus and is turned into a toast by an effect below.
    if (isShowAuthDialog) {
        AuthDialogView(
            onCloseEvent = { isShowAuthDialog = false },
            onConfirmEvent = { password ->
                isShowAuthDialog = false
                viewModel.auth(password)
            }
        )
    }

    // Closing the dialog only hides it. Confirming hides it and selects protocol index 0 on the
    // view model.
    if (isShowClosedProtocolWarning) {
        ConfirmDialogView(
            onCloseEvent = { isShowClosedProtocolWarning = false },
            onConfirmEvent = {
                isShowClosedProtocolWarning = false
                viewModel.onProtocolSelectedChanged(0)
            },
            text = "Тип данных \"Закрытый\" предназначен для работы в режиме коннекта с устройством. Датчик не будет отображаться на экране сканирования. Активировать тип данных \"Закрытый\"?"
        )
    }

    // Confirming hides the dialog and calls saveSettings. The outcome comes back through
    // isSettingsUpdated and is reported by an effect below.
    if (isShowSaveSettingsDialog) {
        ConfirmDialogView(
            onCloseEvent = { isShowSaveSettingsDialog = false },
            onConfirmEvent = {
                isShowSaveSettingsDialog = false
                viewModel.saveSettings()
            },
        )
    }

    // Если не авторизованы - запустим обработку подсказки авторизации
    LaunchedEffect(key1 = Unit) {
        // This runs once per entry into composition because its key is Unit, and it reads the auth
        // state only at that moment. A later change to isPasswordConfirmed does not restart it.
        // The launched job belongs to rememberCoroutineScope, so it lives until this screen leaves
        // composition. The hint is hidden after a delay through its state holder.
        if ((!(sharedUiState.isPasswordConfirmed == true) && isNeedAuthShow)) {
            coroutineScope.launch {
                // The holder is passed rather than its value, so the helper can write the flag
                // after its delay has passed.
                hideAuthDialogAfterDelay(
                    isNeedAuthShow = isNeedAuthShowHolder,
                )
            }
        }
    }

    // ===========================================
    // Если настройки получены, то запросим их чтение
    LaunchedEffect(sharedUiState.isSettingsReceived){
        // The effect restarts whenever isSettingsReceived changes and also runs on first
        // composition. readSettings is called only when the value is exactly true, so null and
        // false do nothing.
        if(sharedUiState.isSettingsReceived == true){
            viewModel.readSettings()
        }
    }

    // =====================================
    // Если результат авторизации получен, то покажем Тост
    LaunchedEffect(sharedUiState.passwordConfirmedPopupStatus){
        // The status works as three states: true is a successful login, false is a wrong password,
        // and null means nothing to report. The effect reruns only when the key changes, so a
        // repeat of the same outcome would not show another toast. Clearing the status after each
        // toast is what lets the next result be reported.
        when(sharedUiState.passwordConfirmedPopupStatus){
            true -> {
                Toast.makeText(
                    context,
                    "Успешная авторизация",
                    Toast.LENGTH_SHORT
                ).show()
                viewModel.clearPasswordConfirmedPopupStatus()
            }
            false -> {
                Toast.makeText(
                    context,
                    "Неверный пароль",
                    Toast.LENGTH_SHORT
                ).show()
                // Clears the status after the failure toast as well, so a second wrong password
                // can produce its own toast.
                viewModel.clearPasswordConfirmedPopupStatus()
            }
            null -> {}
        }
    }

    // = Если настройки сохранены, покажем Тост
    LaunchedEffect(sharedUiState.isSettingsUpdated) {
        // Uses the same three-state pattern as the auth status. True and false each show a toast
        // and then call clearSettingsUpdatedFlag, and null shows nothing.
        when(sharedUiState.isSettingsUpdated){
            true -> {
                Toast.makeText(
                    context,
                    "Настройки сохранены",
                    Toast.LENGTH_SHORT
                ).show()
                viewModel.clearSettingsUpdatedFlag()
            }
            false -> {
                Toast.makeText(
                    context,
                    "Не удалось сохранить настройки",
                    Toast.LENGTH_SHORT
                ).show()
                viewModel.clearSettingsUpdatedFlag()
            }
            null -> {}
        }
    }

    // = После отправки команды покажем Тост
    LaunchedEffect(key1 = sharedUiState.isCommandSent) {
        // Uses the same three-state pattern as the other effects, keyed on isCommandSent. The flag
        // is cleared after either toast so the next send can be reported.
        when(sharedUiState.isCommandSent) {
            true -> {
                Toast.makeText(
                    context,
                    "Команда отправлена",
                    Toast.LENGTH_SHORT
                ).show()
                viewModel.clearCommandSentFlag()
            }
            false -> {
                Toast.makeText(
                    context,
                    "Не удалось отправить команду",
                    Toast.LENGTH_SHORT
                ).show()
                viewModel.clearCommandSentFlag()
            }
            null -> {}
        }
    }

    // ===== BACK HANDLERS ======
    BackHandler {
        // This handler takes every system back press while the screen is composed. During
        // connection it behaves like the overlay's back action, and otherwise it switches to the
        // main tab instead of leaving the screen.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING){
            onBackClick()
        }else{
            onMainClick()
        }
    }
}


// =====================================================
// ================= PREVIEW ==========================
// =====================================================
@Preview
@Composable
fun BmsSensorSettingsViewPreview() {
    // The previews construct the view model from a new Application instance and rely on the no-op
    // default callbacks.
    ArnaviSensorConfiguratorTheme {
        BmsSensorSettingsView(
            viewModel = BmsSharedViewModel(Application()),
        )
    }
}

@Preview(device = Devices.PIXEL_2)
@Composable
fun BmsSensorSettingsViewSmallPreview() {
    // Renders the screen on a Pixel 2 sized device, where the 150 dp labels and 180 dp fields have
    // to share a narrower width.
    ArnaviSensorConfiguratorTheme {
        BmsSensorSettingsView(
            viewModel = BmsSharedViewModel(Application()),
        )
    }
}


@Preview(device = Devices.DEFAULT, fontScale = 1.5f)
@Composable
fun BmsSensorSettingsViewBigPreview() {
    // Renders the screen at 1.5 font scale, which enlarges the two-line labels inside their fixed
    // 150 dp width.
    ArnaviSensorConfiguratorTheme {
        BmsSensorSettingsView(
            viewModel = BmsSharedViewModel(Application()),
        )
    }
}

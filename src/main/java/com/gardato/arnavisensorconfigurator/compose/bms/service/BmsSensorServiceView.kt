/*
 * Builds the service screen for a BMS sensor: a card of device readings, command tiles,
 * authorisation and command dialogs, pull-to-refresh and a connection overlay. Everything drawn is
 * read from the shared view model's UI state flow, and clicks set local flags that show dialogs. A
 * confirmed dialog calls back into the view model with auth, restartCommand or changePassword. The
 * view model reports results as nullable Boolean flags, and keyed effects turn each flag into a
 * toast and then ask the view model to clear it. The command tiles and the firmware tile react
 * only while isPasswordConfirmed is exactly true.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.service

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bms.navigationBar.BmsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ChangePasswordDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BmsSensorServiceView(
    viewModel: BmsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
    onFirmwareClick: () -> Unit = {},
) {
    // Collecting with the lifecycle stops collection while the screen is below the started state.
    // Each read of sharedUiState below sees the latest emitted value, and a new emission
    // recomposes every part that reads it.
    val sharedUiState by viewModel.sharedUiState.collectAsStateWithLifecycle()

    // This scope belongs to the composition and is used only by the hint timer below. A coroutine
    // launched in it is cancelled when this composable leaves the composition, not when the
    // launching effect ends.
    val coroutineScope = rememberCoroutineScope()
    // Controls the authorisation hint at the bottom of the screen. It starts true and is set to
    // false once by the timed effect further down. It is held with remember, not rememberSaveable,
    // so a configuration change resets it to true.
    var isNeedAuthShow by remember { mutableStateOf(true) }
    // The three dialog flags are MutableState objects read and written through .value. Each dialog
    // below is composed only while its flag is true, and every close or confirm callback sets its
    // flag back to false.
    val isShowAuthDialog = remember { mutableStateOf(false) }
    val isShowRestartDialog = remember { mutableStateOf(false) }
    val isShowPasswordChangeDialog = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Shared by the nestedScroll modifier, the indicator container and the refresh effects at the
    // end. Its isRefreshing value decides whether the refresh request effect is in the
    // composition.
    val pullRefreshState = rememberPullToRefreshState()


    // ui
    Box(Modifier.fillMaxSize()) {
        // The topBar slot holds the title bar, and the bottomBar slot holds the navigation bar
        // with this screen's main and settings callbacks. The content lambda receives
        // innerPadding, and only its top and bottom values are applied so the body sits between
        // the two bars.
        Scaffold(
            topBar = {
                // Top bar with a button on the left and a centred title.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp),
                ) {
                    // Fixed-size transparent button; its content depends on the UI state.
                    Button(
                        onClick = {},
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
                        // Opens the authorisation dialog while the password is not confirmed.
                        Image(
                            painter = painterResource(R.drawable.command_change_password),
                            contentDescription = null,
                            modifier = Modifier.clickable {
                                // The surrounding Button has an empty onClick, so only this image
                                // reacts to taps. The check uses != true, so both null and false
                                // count as not yet authorised, and tapping after a successful
                                // login does nothing.
                                if (sharedUiState.isPasswordConfirmed != true) {
                                    isShowAuthDialog.value = true
                                }
                            },
                        )
                    }
                    Text(
                        text = "СЕРВИСНОЕ МЕНЮ",
                        color = Color.Black,
                        fontSize = 18.sp,
                        modifier = Modifier.align(Alignment.Center),
                    )
                }
            },
            bottomBar = {
                BmsSensorNavigationBarView(2, onMainClick = onMainClick, onSettingsClick = onSettingsClick)
            },
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding(),
                    )
                    .nestedScroll(pullRefreshState.nestedScrollConnection),
            ) {
                // Scrollable content column with the device info and the commands.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Inner column that stacks the info card, the command header, the command row
                    // and the optional firmware row. The outer scroll column limits the whole
                    // group to 500 dp wide.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Spacer(modifier = Modifier.height(25.dp))
                        // Device info card
                        Column(
                            modifier = Modifier
                                .clip(shape = MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(15.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Each row below puts a label on the left and a value on the right.
                            // The weighted Spacer takes the free width and pushes the value to the
                            // card's right edge.
                            Text(
                                text = "ПАРАМЕТРЫ УСТРОЙСТВА",
                                color = colorResource(R.color.text1),
                            )
                            Spacer(modifier = Modifier.height(20.dp))
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "MAC",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.sensorAddress,
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "Идентификатор",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // IDs of zero or less are shown as the text unknown. Positive IDs
                                // are zero-padded to six digits, so 42 becomes 000042, while
                                // 1234567 keeps all seven digits because %06d sets only a minimum
                                // width. Locale.US keeps Latin digits whatever the device locale
                                // is.
                                Text(
                                    text = if (sharedUiState.sensorId <= 0) "unknown" else String.format(
                                        Locale.US,
                                        "%06d",
                                        sharedUiState.sensorId
                                    ),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "Версия ПО",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // Shows one decimal place, so 3.14 is displayed as 3.1. Locale.US
                                // gives a dot as the separator where the device locale would use a
                                // comma.
                                Text(
                                    text = String.format(
                                        Locale.US,
                                        "%.1f",
                                        sharedUiState.sensorFwValue
                                    ),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "Время работы",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // The three time rows pass their raw counters, workTime, useCount
                                // and rpmCount, through the same UtilsService formatter. The field
                                // names alone do not show whether each counter is in seconds.
                                Text(
                                    text = UtilsService.timeInSecToFormatString(
                                        sharedUiState.workTime
                                    ),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "Время эксплуатации",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = UtilsService.timeInSecToFormatString(
                                        sharedUiState.useCount
                                    ),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "Моточасы",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = UtilsService.timeInSecToFormatString(
                                        sharedUiState.rpmCount
                                    ),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            // Divider that separates the time counters above from the restart, raw
                            // value and error rows below.
                            HorizontalDivider(
                                modifier = Modifier
                                    .padding(vertical = 10.dp)
                                    .fillMaxWidth(),
                                color = colorResource(R.color.text1),
                            )
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "Рестарты",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // Printed with toString, so the number appears exactly as stored,
                                // with no padding or grouping.
                                Text(
                                    text = sharedUiState.restartsCount.toString(),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "Значение датчика",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.rawCounter.toString(),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "Ошибка",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = if (sharedUiState.errorValue == 0) "нет" else sharedUiState.errorValue.toString(),
                                    color = colorResource(R.color.text1),
                                    modifier = Modifier.widthIn(max = 200.dp),
                                    textAlign = TextAlign.End,
                                    lineHeight = 18.sp,
                                )
                            }
                        }
                        // Gap between the info card and the commands section. It uses the same 25
                        // dp height as the gap above the card.
                        Spacer(modifier = Modifier.height(25.dp))
                        // Command section header
                        Text(
                            text = "КОМАНДЫ",
                            color = colorResource(R.color.text1),
                            fontSize = 18.sp
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The restart tile's background reflects the login state. It uses the
                            // secondary colour when isPasswordConfirmed is true and text3 when it
                            // is null or false.
                            Column(
                                modifier = Modifier
                                    .clip(shape = MaterialTheme.shapes.medium)
                                    .background(
                                        colorResource(
                                            if (sharedUiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3
                                        ),
                                    )
                                    .padding(15.dp)
                                    .clickable {
                                        // Restart is never sent straight from this click. The
                                        // click only opens the confirmation dialog, and
                                        // restartCommand runs from that dialog's confirm callback.
                                        if (sharedUiState.isPasswordConfirmed == true) {
                                            isShowRestartDialog.value = true
                                        }
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.command_restart),
                                    contentDescription = null,
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                Text(
                                    text = "Перезагрузка",
                                )
                            }
                            Spacer(modifier = Modifier.width(10.dp))
                            // The password change tile follows the same colour and gating rule as
                            // the restart tile. Its dialog passes the new value on to
                            // viewModel.changePassword.
                            Column(
                                modifier = Modifier
                                    .clip(shape = MaterialTheme.shapes.medium)
                                    .background(
                                        colorResource(
                                            if (sharedUiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3
                                        ),
                                    )
                                    .padding(15.dp)
                                    .clickable {
                                        if (sharedUiState.isPasswordConfirmed == true) {
                                            isShowPasswordChangeDialog.value = true
                                        }
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.command_change_password),
                                    contentDescription = null,
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                Text(
                                    text = "Смена пароля",
                                )
                            }
                        }
                        // The firmware command is shown only when the device firmware is supported.
                        if (viewModel.isDeviceFirmwareSupported()) {
                            Spacer(modifier = Modifier.height(12.dp))
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                // Fixed at 140 by 90 dp, unlike the two tiles above, which size to
                                // their content. The 150 dp spacer after it keeps the row wider
                                // than the tile by itself.
                                Column(
                                    modifier = Modifier
                                        .size(width = 140.dp, height = 90.dp)
                                        .clip(shape = MaterialTheme.shapes.medium)
                                        .background(
                                            colorResource(
                                                if (sharedUiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3
                                            ),
                                        )
                                        .padding(horizontal = 5.dp, vertical = 15.dp)
                                        .clickable {
                                            // Navigation to the firmware screen is left to the
                                            // caller through onFirmwareClick, and it happens only
                                            // when login is confirmed. No dialog is shown first.
                                            if (sharedUiState.isPasswordConfirmed == true) {
                                                onFirmwareClick()
                                            }
                                        },
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.firmware),
                                        contentDescription = null,
                                        modifier = Modifier.size(35.dp),
                                    )
                                    Spacer(modifier = Modifier.height(5.dp))
                                    Text(
                                        text = "Прошивка",
                                    )
                                }
                                Spacer(modifier = Modifier.width(150.dp))
                            }
                        }
                    }
                }
                // The hint is aligned to the bottom of the content box and drawn over the
                // scrolling column. It shows only when login is not confirmed and the five-second
                // timer has not yet cleared isNeedAuthShow. Confirming the password hides it at
                // once, even before the timer fires.
                if (sharedUiState.isPasswordConfirmed != true && isNeedAuthShow) {
                    Row(
                        modifier = Modifier
                            .widthIn(max = 500.dp)
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Checks the confirmation again inside the callback, so a tap that arrives
                        // after the state has changed does not open the dialog.
                        NeedAuthView({
                            if (sharedUiState.isPasswordConfirmed != true) {
                                isShowAuthDialog.value = true
                            }
                        })
                    }
                }

                // Pull-to-refresh indicator
                PullToRefreshContainer(
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    containerColor = colorResource(R.color.secondary),
                )
            }
        }
        // Second child of the outer Box, so it is drawn above the Scaffold. The empty weighted Box
        // fills the remaining height, and every dialog composed after it in this column is placed
        // below that filler.
        Column {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 20.dp),
            ) {
            }
            // Dialogs are shown on top of the sensor service screen.
            if (isShowAuthDialog.value) {
                // Closing only hides the dialog. Confirming hides it first and then sends the
                // entered value to viewModel.auth, and the result comes back later through
                // passwordConfirmedPopupStatus.
                AuthDialogView(
                    onCloseEvent = {
                        isShowAuthDialog.value = false
                    },
                    onConfirmEvent = {
                        isShowAuthDialog.value = false
                        viewModel.auth(it)
                    },
                )
            }
            // Confirmation step in front of the restart command. The result of sending it comes
            // back through isCommandSent and is shown as a toast by the effect further down.
            if (isShowRestartDialog.value) {
                ConfirmDialogView(
                    onCloseEvent = {
                        isShowRestartDialog.value = false
                    },
                    onConfirmEvent = {
                        isShowRestartDialog.value = false
                        viewModel.restartCommand()
                    },
                )
            }
            // Confirm hides the dialog and calls changePassword with the dialog's value. The
            // toasts handled by the isSettingsUpdated effect below follow this call.
            if (isShowPasswordChangeDialog.value) {
                ChangePasswordDialogView(
                    onCloseEvent = {
                        isShowPasswordChangeDialog.value = false
                    },
                    onConfirmEvent = {
                        isShowPasswordChangeDialog.value = false
                        viewModel.changePassword(it)
                    },
                )
            }
        }
        // The connection overlay is drawn last in the outer Box, so it covers the Scaffold and any
        // open dialog while the state is CONNECTING. Its back action calls onBackClick.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            DeviceConnectionView(sharedUiState.isRequestServices) { onBackClick() }
        }
    }

    // Keyed on Unit, so the check runs only on the first composition. If login is already
    // confirmed at that point, no timer is started and isNeedAuthShow stays true.
    LaunchedEffect(Unit) {
        if (sharedUiState.isPasswordConfirmed != true && isNeedAuthShow) {
            // Runs in the composable's scope rather than the effect's own scope. The timer keeps
            // running while the screen stays composed, and after 5000 ms it hides the hint for the
            // rest of this composition.
            coroutineScope.launch {
                // Hide the authorisation hint after a while.
                delay(5000)
                isNeedAuthShow = false
            }
        }
    }

    // The status is a nullable Boolean, where true means success, false means a wrong password and
    // null means nothing to report. The effect runs again only when the value changes, so it must
    // be cleared after each toast. Otherwise a second result equal to the first would not restart
    // this effect.
    LaunchedEffect(sharedUiState.passwordConfirmedPopupStatus) {
        when (sharedUiState.passwordConfirmedPopupStatus) {
            true -> {
                Toast.makeText(context, "Успешная авторизация", Toast.LENGTH_SHORT).show()
                // Clearing right after the toast lets the key change before the next auth result
                // arrives. The else branch ignores the cleared value.
                viewModel.clearPasswordConfirmedPopupStatus()
            }

            false -> {
                Toast.makeText(context, "Неверный пароль", Toast.LENGTH_SHORT).show()
                viewModel.clearPasswordConfirmedPopupStatus()
            }

            else -> {}
        }
    }

    // Follows the same three-way pattern for saved settings. On success it also calls
    // confirmLastPassword before clearing the flag, and on failure it only shows the toast and
    // clears.
    LaunchedEffect(sharedUiState.isSettingsUpdated) {
        when (sharedUiState.isSettingsUpdated) {
            true -> {
                Toast.makeText(context, "Настройки сохранены", Toast.LENGTH_SHORT).show()
                // Called only when isSettingsUpdated is true, and it runs before the flag is
                // cleared.
                viewModel.confirmLastPassword()
                viewModel.clearSettingsUpdatedFlag()
            }

            false -> {
                Toast.makeText(context, "Не удалось сохранить настройки", Toast.LENGTH_SHORT).show()
                viewModel.clearSettingsUpdatedFlag()
            }

            else -> {}
        }
    }

    // Reports the send result for commands such as restart. True and false each show their own
    // toast and then clear the flag so the next result restarts the effect.
    LaunchedEffect(sharedUiState.isCommandSent) {
        when (sharedUiState.isCommandSent) {
            true -> {
                Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }

            false -> {
                Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }

            else -> {}
        }
    }

    // refresh logic
    if (pullRefreshState.isRefreshing) {
        // This effect is composed only while isRefreshing is true. It calls refreshInfoData once
        // on entry, and it leaves the composition when refreshing ends. A new pull therefore
        // composes a fresh effect and requests the data again.
        LaunchedEffect(Unit) {
            viewModel.refreshInfoData()
        }
    }
    // Runs only when isInfoReceived changes, so the indicator is closed by a change to true during
    // a refresh. A change that happens while no refresh is active leaves the indicator state
    // untouched.
    LaunchedEffect(sharedUiState.isInfoReceived) {
        if (pullRefreshState.isRefreshing && sharedUiState.isInfoReceived == true) {
            pullRefreshState.endRefresh()
        }
    }


    // back click handler

    BackHandler(enabled = false, onBack = {
        when (sharedUiState.connectionState) {
            // CONNECTING hands back to onBackClick, the same action as the connection overlay.
            // Every other state goes to onMainClick.
            BleDeviceConnectionState.CONNECTING -> onBackClick()
            else -> onMainClick()
        }
    })
}

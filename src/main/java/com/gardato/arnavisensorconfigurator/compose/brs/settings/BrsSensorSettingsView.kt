/*
 * Builds the settings screen for a BRS sensor. It offers a protocol picker, a save button and a
 * relay toggle, and none of them can be used until the password is confirmed. Displayed data comes
 * from two flows on BrsSharedViewModel, while locally remembered flags decide which dialog is
 * open. Each action passes through a confirmation dialog before the view model is called. Results
 * come back as nullable one-shot flags, which effects turn into toasts and then ask the view model
 * to clear.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.settings

import android.widget.Toast
import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.brs.navigationBar.BrsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Everything the screen shows is read from sUiState and sSettingState. User input never changes
 * those directly: it either flips a local dialog flag or calls a view model method, and the new
 * values come back through the flows.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrsSensorSettingsView(viewModel: BrsSharedViewModel, onMainClick: () -> Unit = {}, onServiceClick: () -> Unit = {}, onBackClick: () -> Unit = {}) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and every
    // new value triggers a recomposition that re-evaluates the enabled checks and effect keys
    // below.
    val sUiState by viewModel.sharedUiState.collectAsStateWithLifecycle()
    val sSettingState by viewModel.settingsUiState.collectAsStateWithLifecycle()
    // Used only by the first LaunchedEffect to run the timer that hides the authorization hint;
    // this scope is cancelled when the composable leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Starts true and is set false once, five seconds after entry; because it is remembered, the
    // hint never reappears while this composition lives.
    var isNeedAuthShow by remember { mutableStateOf(true) }

    // Raised by tapping the lock/check icon or the authorization hint, and lowered by either
    // dialog callback.
    val isShowAuthDialog = remember { mutableStateOf(false) }

    val isShowRelayChangeStateDialog = remember { mutableStateOf(false) }
    val isShowSaveSettingsDialog = remember { mutableStateOf(false) }

    // A choice of protocol index 0 is held back behind this dialog, so the selection only changes
    // if the user confirms.
    val isShowClosedProtocolWarning = remember { mutableStateOf(false) }

    val context = LocalContext.current

    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp), contentAlignment = Alignment.TopStart
                ) {
                    // The button's own onClick does nothing; the auth dialog opens from the
                    // clickable modifier on the Icon inside it.
                    Button(
                        onClick = {}, modifier = Modifier
                            .Companion
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, disabledContainerColor = Color.Transparent),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        // isPasswordConfirmed is a nullable Boolean, so both false and null show
                        // the lock and only true shows the check mark.
                        Icon(
                            imageVector = if (sUiState.isPasswordConfirmed == true) Icons.Filled.Check else Icons.Filled.Lock,
                            contentDescription = null,
                            modifier = Modifier.clickable { isShowAuthDialog.value = true }
                        )
                    }
                    // Screen title, Russian for "SETTINGS".
                    Text(modifier = Modifier.Companion.align(Alignment.Center), text = "НАСТРОЙКИ", fontSize = 18.sp, color = Color.Black)
                }
            }, bottomBar = {
                (BrsSensorNavigationBarView(1, onMainClick = onMainClick, onServiceClick = onServiceClick))
            }) { p ->
            Box(
                modifier = Modifier
                    .Companion
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = p.calculateTopPadding(), bottom = p.calculateBottomPadding()),
                contentAlignment = Alignment.TopStart
            ) {
                // The 500 dp cap keeps the controls in a centred column on wide screens; in the
                // 650 dp preview about 150 dp stays empty around it.
                Column(
                    modifier = Modifier
                        .Companion
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {

                    Spacer(Modifier.Companion.height(25.dp))

                    Row(
                        modifier = Modifier.Companion.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Label, Russian for "Protocol".
                        Text(
                            modifier = Modifier.Companion.padding(end = 10.dp),
                            text = "Протокол",
                            fontSize = 15.sp,
                            color = colorResource(R.color.text1)
                        )

                        // The weighted spacer takes the free width, pushing the picker to the
                        // right edge of the row.
                        Spacer(Modifier.Companion.weight(1f))

                        // Expansion is owned by the view model and toggled by inverting its
                        // current value; taps are ignored unless the password is confirmed.
                        ExposedDropdownMenuBox(
                            expanded = sSettingState.protocolExpanded,
                            onExpandedChange = {
                                if (sUiState.isPasswordConfirmed == true) {
                                    viewModel.onProtocolExpandedChanged(!sSettingState.protocolExpanded)
                                }
                            },
                            modifier = Modifier.Companion.widthIn(max = 150.dp)
                        ) {
                            // protocolOptions is looked up by the selected key, so a selection
                            // missing from the options, for example 5 when only keys 0 and 1
                            // exist, shows an empty field instead of throwing.
                            TextField(
                                modifier = Modifier.menuAnchor(),
                                readOnly = true,
                                enabled = sUiState.isPasswordConfirmed == true,
                                value = sSettingState.protocolOptions.getOrElse(sSettingState.protocolSelected) { "" },
                                onValueChange = {},
                                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = sSettingState.protocolExpanded) }
                            )
                            // Items are listed in the options' iteration order with their keys as
                            // indices.
                            ExposedDropdownMenu(
                                expanded = sSettingState.protocolExpanded,
                                onDismissRequest = { viewModel.onProtocolExpandedChanged(false) }
                            ) {
                                // Each item closes the menu before acting, so the menu is already
                                // gone when the warning dialog for index 0 appears.
                                sSettingState.protocolOptions.forEach { (index, name) ->
                                    DropdownMenuItem(
                                        text = { Text(name) },
                                        onClick = {
                                            viewModel.onProtocolExpandedChanged(false)
                                            // The closed protocol needs a confirmation first
                                            if (index == 0) isShowClosedProtocolWarning.value = true
                                            else viewModel.onProtocolSelectedChanged(index)
                                        }
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.Companion.height(20.dp))

                    // Saving goes through isShowSaveSettingsDialog; saveSettings is reached only
                    // from that dialog's confirm callback.
                    Button(
                        onClick = { isShowSaveSettingsDialog.value = true },
                        enabled = sUiState.isPasswordConfirmed == true,
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green), disabledContainerColor = colorResource(R.color.text3))
                    ) { Text(text = "СОХРАНИТЬ") }

                    Spacer(Modifier.Companion.height(40.dp))

                    Text(text = "ИЗМЕНИТЬ СОСТОЯНИЕ", fontSize = 18.sp, color = colorResource(R.color.text1))

                    Spacer(Modifier.Companion.height(10.dp))

                    // Same confirm-first pattern as saving; switchRelay runs only after the user
                    // confirms.
                    Button(
                        onClick = { isShowRelayChangeStateDialog.value = true },
                        enabled = sUiState.isPasswordConfirmed == true,
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.secondary), disabledContainerColor = colorResource(R.color.text3))
                    ) { Text(text = "ПЕРЕКЛЮЧИТЬ РЕЛЕ") }
                }
                // The hint needs both an unconfirmed password and the five-second window; once
                // confirmed, it disappears immediately even if the timer is still running.
                if (sUiState.isPasswordConfirmed != true && isNeedAuthShow) {
                    Row(
                        modifier = Modifier
                            .Companion
                            .widthIn(max = 500.dp)
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 20.dp),
                        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                    ) {
                        // The condition is checked again at tap time in case the state changed
                        // after the hint was drawn.
                        NeedAuthView {
                            if (sUiState.isPasswordConfirmed != true) isShowAuthDialog.value = true
                        }
                    }
                }
            }
        }

        // The dialog is closed before auth is called; the outcome arrives later through
        // passwordConfirmedPopupStatus and is shown by the effect further down.
        if (isShowAuthDialog.value) {
            AuthDialogView(
                onCloseEvent = { isShowAuthDialog.value = false }, onConfirmEvent = { p ->
                    isShowAuthDialog.value = false
                    viewModel.auth(p)
                })
        }

        // Drawn last in the Box, so while connecting this view covers the whole screen, and its
        // back action leaves through onBackClick.
        if (sUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            (DeviceConnectionView(sUiState.isRequestServices, onBackClick = { onBackClick() }))
        }
    }

    // These dialogs sit outside the Box; each confirm lowers its own flag before calling the view
    // model so it cannot be confirmed twice.
    if (isShowRelayChangeStateDialog.value) {
        ConfirmDialogView(onCloseEvent = { isShowRelayChangeStateDialog.value = false }, onConfirmEvent = {
            isShowRelayChangeStateDialog.value = false
            viewModel.switchRelay()
        })
    }

    // Cancelling simply lowers the flag, so the previous protocol stays selected; only the confirm
    // path applies index 0.
    if (isShowClosedProtocolWarning.value) {
        ConfirmDialogView(
            onCloseEvent = { isShowClosedProtocolWarning.value = false },
            onConfirmEvent = {
                isShowClosedProtocolWarning.value = false
                viewModel.onProtocolSelectedChanged(0)
            },
            text = "Тип данных \"Закрытый\" предназначен для работы в режиме коннекта с устройством. Датчик не будет отображаться на экране сканирования. " + "Активировать тип данных \"Закрытый\"?"
        )
    }

    // Confirming hands off to saveSettings; success or failure comes back through
    // isSettingsUpdated.
    if (isShowSaveSettingsDialog.value) {
        ConfirmDialogView(
            onCloseEvent = { isShowSaveSettingsDialog.value = false },
            onConfirmEvent = {
                isShowSaveSettingsDialog.value = false
                viewModel.saveSettings()
            }
        )
    }

    // A Unit key runs this once per entry into composition, so the condition is judged only from
    // the state at that moment.
    LaunchedEffect(Unit) {
        if (sUiState.isPasswordConfirmed != true && isNeedAuthShow) {
            coroutineScope.launch {
                // Hide the authorization hint after a while
                delay(5000L)
                // Runs even if authorization is still pending, and because the flag is remembered,
                // the hint does not come back.
                isNeedAuthShow = false
            }
        }
    }

    // Runs at first composition and whenever the flag changes value, but settings are read only
    // when it is true.
    LaunchedEffect(sUiState.isSettingsReceived) {
        if (sUiState.isSettingsReceived == true) {
            viewModel.readSettings()
        }
    }

    // Tri-state result: true means the password was accepted, false means it was rejected, and
    // null means nothing is pending.
    LaunchedEffect(sUiState.passwordConfirmedPopupStatus) {
        when (sUiState.passwordConfirmedPopupStatus) {
            true -> {
                // The toast text is Russian for "Successful authorization".
                Toast.makeText(
                    context,
                    "Успешная авторизация",
                    Toast.LENGTH_SHORT
                ).show()
                // Without this clear, a second result equal to the first would leave the key
                // unchanged and show no toast.
                viewModel.clearPasswordConfirmedPopupStatus()
            }

            false -> {
                // The toast text is Russian for "Wrong password".
                Toast.makeText(
                    context,
                    "Неверный пароль",
                    Toast.LENGTH_SHORT
                ).show()
                viewModel.clearPasswordConfirmedPopupStatus()
            }

            null -> {}
        }
    }

    // The same one-shot pattern for saving: the toasts read "Settings saved" or "Could not save
    // settings", and the clear call lets a repeated outcome show again.
    LaunchedEffect(sUiState.isSettingsUpdated) {
        when (sUiState.isSettingsUpdated) {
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

    // The same pattern for the relay command: the toasts read "Command sent" or "Could not send
    // command", and the flag is cleared after each toast.
    LaunchedEffect(sUiState.isCommandSent) {
        when (sUiState.isCommandSent) {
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

    // System back never closes this screen directly. It cancels through onBackClick while
    // connecting, and otherwise moves to the main tab through onMainClick.
    BackHandler {
        if (sUiState.connectionState == BleDeviceConnectionState.CONNECTING) onBackClick()
        else onMainClick()
    }
}

/**
 * The three previews differ only in width: default, narrow and wide. Together they check the 500
 * dp column cap and the top bar layout, each taking its view model from viewModel().
 */
@Preview(name = "Пикер", showBackground = true)
@Composable
fun BrsSensorSettingsViewPreview(
) {
    ArnaviSensorConfiguratorTheme {
        (BrsSensorSettingsView(viewModel = viewModel()))
    }
}

/**
 * Narrow width, for checking that the protocol row and buttons still fit on a small phone.
 */
@Preview(name = "Пикер", showBackground = true, widthDp = 320)
@Composable
fun BrsSensorSettingsViewSmallPreview(
) {
    ArnaviSensorConfiguratorTheme {
        (BrsSensorSettingsView(viewModel = viewModel()))
    }
}

/**
 * Wide width, where the content column stops at 500 dp and stays centred.
 */
@Preview(name = "Пикер", showBackground = true, widthDp = 650)
@Composable
fun BrsSensorSettingsViewBigPreview(
) {
    ArnaviSensorConfiguratorTheme {
        (BrsSensorSettingsView(viewModel = viewModel()))
    }
}

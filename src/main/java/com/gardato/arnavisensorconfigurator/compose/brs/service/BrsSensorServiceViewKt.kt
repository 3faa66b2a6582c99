/*
 * Builds the service-menu screen for a BRS sensor in Jetpack Compose. It reads the shared state
 * flow of BrsSharedViewModel and shows device parameters and counters, plus command tiles that
 * work only while isPasswordConfirmed is true. Which dialog is open is tracked in local remembered
 * flags, and confirming a dialog calls the matching view-model method. Results come back as
 * tri-state flags in the shared state: LaunchedEffects turn each flag into a toast and then clear
 * it through the view model, so each outcome shows once. Pull-to-refresh asks the view model for
 * fresh info and stops when isInfoReceived turns true, and the back key is routed by connection
 * state.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.service

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.brs.navigationBar.BrsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ChangePasswordDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All navigation is left to the caller through the callbacks, which default to no-ops so a caller
 * can leave out the ones it doesn't need. The screen itself only reads state from the view model
 * and sends requests to it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrsSensorServiceView(
    viewModel: BrsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
    onFirmwareClick: () -> Unit = {},
) {
    // Collection pauses while the lifecycle is below STARTED. Lambdas read .value when they run,
    // so click handlers see the state at tap time, not the state from the last composition.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()
    val coroutineScope = rememberCoroutineScope()
    // Starts true so the auth hint banner appears on the first frame, and the first LaunchedEffect
    // below turns it off. Plain remember survives recomposition only, so the hint comes back
    // whenever the screen re-enters composition.
    var isNeedAuthShow by remember { mutableStateOf(true) }
    // Each dialog flag is set by a tap and cleared by both the close and the confirm callbacks of
    // its dialog. Only the flag decides whether the dialog is drawn.
    var isShowAuthDialog by remember { mutableStateOf(false) }
    var isShowPasswordChangeDialog by remember { mutableStateOf(false) }
    var isShowRestartDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // One state object is shared by the nestedScroll connection, the indicator container and the
    // two refresh effects at the end. They must all use this same instance for a pull to start and
    // end a refresh.
    val pullRefreshState = rememberPullToRefreshState()

    // The Scaffold comes first in this Box and the dialogs and connection overlay come after it,
    // so they draw on top of the whole screen, bars included.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 10.dp),
                ) {
                    // The Button only supplies size and a transparent look; its own onClick does
                    // nothing. Taps are handled by the clickable on the Icon inside it.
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
                        // Auth status; tapping it opens the password dialog
                        Icon(
                            imageVector = if (sharedUiState.value.isPasswordConfirmed == true)
                                Icons.Filled.Check
                            else
                                Icons.Filled.Lock,
                            contentDescription = null,
                            tint = Color.Black,
                            modifier = Modifier.clickable {
                                // isPasswordConfirmed is nullable, so it is compared with true and
                                // null counts as locked. Once confirmed, the check icon ignores
                                // taps.
                                if (sharedUiState.value.isPasswordConfirmed != true) {
                                    isShowAuthDialog = true
                                }
                            }
                        )
                    }
                    // Centered in the whole bar rather than in the space after the icon, so the
                    // title stays in the middle no matter what the icon shows.
                    Text(
                        text = "СЕРВИСНОЕ МЕНЮ" ,
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                BrsSensorNavigationBarView(
                    selectedIndex = 2,
                    onMainClick = onMainClick,
                    onSettingsClick = onSettingsClick
                )
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(
                        start = 0.dp,
                        top = innerPadding.calculateTopPadding(),
                        end = 0.dp,
                        bottom = innerPadding.calculateBottomPadding()
                    )
                    .nestedScroll(pullRefreshState.nestedScrollConnection)
            ) {
                // Limited to 500dp and centered so the content doesn't stretch on wide screens.
                // The nestedScroll on the parent Box passes overscroll at the top of this column
                // to the pull-refresh state, which is how pulling down starts a refresh.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(25.dp))
                        // The card holds read-only values from the shared state. It redraws
                        // whenever the view model emits a new state, since every row reads
                        // sharedUiState.value.
                        Column(
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(15.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = "ПАРАМЕТРЫ УСТРОЙСТВА",
                                color = colorResource(R.color.text1)
                            )
                            Spacer(modifier = Modifier.height(20.dp))
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "MAC",
                                    color = colorResource(R.color.text1)
                                )
                                // Inside a Row, weight(1f) takes all the leftover width, so the
                                // label sits at the left edge and the value at the right edge.
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.value.sensorAddress,
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Версия ПО",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // Locale.US keeps a dot as the decimal separator whatever the
                                // device language, and "%.1f" keeps one decimal place. For
                                // example, 3.14 shows as "3.1" and 2 as a floating value shows as
                                // "2.0".
                                Text(
                                    text = String.Companion.format(
                                        Locale.US,
                                        "%.1f",
                                        sharedUiState.value.sensorFwValue
                                    ),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Время работы",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // The raw workTime value goes to
                                // UtilsService.timeInSecToFormatString, and the row shows whatever
                                // string comes back.
                                Text(
                                    text = UtilsService.timeInSecToFormatString(sharedUiState.value.workTime),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            // Separates the identity values (address, firmware, work time) from
                            // the counters below.
                            HorizontalDivider(
                                modifier = Modifier
                                    .padding(vertical = 10.dp)
                                    .fillMaxWidth(),
                                color = colorResource(R.color.text1)
                            )
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Рестарты",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // The restart, connection and auth counters are shown with
                                // toString and no formatting.
                                Text(
                                    text = sharedUiState.value.restartsCount.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Соединения",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.value.connectionsCount.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Авторизации",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.value.authsCount.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(25.dp))
                        Text(
                            text = "КОМАНДЫ",
                            color = colorResource(R.color.text1),
                            fontSize = 18.sp
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        // Both tiles in this row follow one rule: the background and the click
                        // handler each check isPasswordConfirmed. A locked tile is grey (text3)
                        // and ignores taps. Because clickable comes after padding in each modifier
                        // chain, only the area inside the 15dp padding responds to taps.
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            //Restart
                            Column(
                                modifier = Modifier
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(
                                        colorResource(
                                            if (sharedUiState.value.isPasswordConfirmed == true)
                                                R.color.secondary
                                            else
                                                R.color.text3
                                        )
                                    )
                                    .padding(15.dp)
                                    .clickable {
                                        // A tap only opens the confirmation dialog. The restart
                                        // command is sent only from that dialog's confirm
                                        // callback.
                                        if (sharedUiState.value.isPasswordConfirmed == true) {
                                            isShowRestartDialog = true
                                        }
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.command_restart),
                                    contentDescription = null
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                Text(
                                    text = "Перезагрузка"
                                )
                            }
                            Spacer(modifier = Modifier.width(10.dp))
                            //ChangePassword
                            Column(
                                modifier = Modifier
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(
                                        colorResource(
                                            if (sharedUiState.value.isPasswordConfirmed == true)
                                                R.color.secondary
                                            else
                                                R.color.text3
                                        )
                                    )
                                    .padding(15.dp)
                                    .clickable {
                                        // As with restart, a tap only opens the change-password
                                        // dialog. The new password reaches the view model only
                                        // when that dialog is confirmed.
                                        if (sharedUiState.value.isPasswordConfirmed == true) {
                                            isShowPasswordChangeDialog = true
                                        }
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.command_change_password),
                                    contentDescription = null
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                Text(
                                    text = "Смена пароля"
                                )
                            }
                        }
                        // Checked on every recomposition, so the firmware tile appears or
                        // disappears as soon as isDeviceFirmwareSupported() changes its answer.
                        if (viewModel.isDeviceFirmwareSupported()) {
                            Spacer(modifier = Modifier.height(12.dp))
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                //Firmware
                                Column(
                                    modifier = Modifier
                                        .width(140.dp)
                                        .height(90.dp)
                                        .clip(MaterialTheme.shapes.medium)
                                        .background(
                                            colorResource(
                                                if (sharedUiState.value.isPasswordConfirmed == true)
                                                    R.color.secondary
                                                else
                                                    R.color.text3
                                            )
                                        )
                                        .padding(horizontal = 5.dp, vertical = 15.dp)
                                        .clickable {
                                            // Firmware work goes to the caller through
                                            // onFirmwareClick. This screen sends nothing itself,
                                            // and taps on a locked tile are dropped.
                                            if (sharedUiState.value.isPasswordConfirmed == true) {
                                                onFirmwareClick()
                                            }
                                        },
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.firmware),
                                        modifier = Modifier.size(35.dp),
                                        contentDescription = null
                                    )
                                    Spacer(modifier = Modifier.height(5.dp))
                                    Text(
                                        text = "Прошивка"
                                    )
                                }
                                // Adds 150dp of empty width to the right of the firmware tile
                                // inside the row.
                                Spacer(modifier = Modifier.width(150.dp))
                            }
                        }
                    }
                }
                //Need Auth
                if (sharedUiState.value.isPasswordConfirmed != true && isNeedAuthShow) {
                    // Declared after the scrolling column in the same Box, so it floats over the
                    // content at the bottom. It shows only while auth is missing and the hint flag
                    // is still on.
                    Row(
                        modifier = Modifier
                            .widthIn(max = 500.dp)
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The lock state is checked again when the callback runs, because the user
                        // may have been confirmed since this hint was composed.
                        NeedAuthView(
                            onAuthClick = {
                                if (sharedUiState.value.isPasswordConfirmed != true) {
                                    isShowAuthDialog = true
                                }
                            }
                        )
                    }
                }
                // Drawn last in the content Box so the indicator sits above both the column and
                // the hint. It appears only while the pull state shows progress.
                PullToRefreshContainer(
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    containerColor = colorResource(R.color.secondary)
                )
            }
        }
        //Dialogs
        if (isShowAuthDialog) {
            // Confirm closes the dialog first and then passes the password to viewModel.auth.
            // Success or failure comes back later as passwordConfirmedPopupStatus, which an effect
            // below handles.
            AuthDialogView(
                onCloseEvent = {
                    isShowAuthDialog = false
                },
                onConfirmEvent = { password ->
                    isShowAuthDialog = false
                    viewModel.auth(password)
                }
            )
        }
        if (isShowRestartDialog) {
            // After confirmation, restartCommand is called, and its result is reported through the
            // isCommandSent toast effect below.
            ConfirmDialogView(
                onCloseEvent = {
                    isShowRestartDialog = false
                },
                onConfirmEvent = {
                    isShowRestartDialog = false
                    viewModel.restartCommand()
                }
            )
        }
        if (isShowPasswordChangeDialog) {
            // The dialog hands the new password to changePassword. This block doesn't wait for an
            // outcome; any flag the view model sets is picked up by the effects below.
            ChangePasswordDialogView(
                onCloseEvent = {
                    isShowPasswordChangeDialog = false
                },
                onConfirmEvent = { newPassword ->
                    isShowPasswordChangeDialog = false
                    viewModel.changePassword(newPassword)
                }
            )
        }
        //Connection loader
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) {
            // Placed last in the outer Box so it covers the screen and any open dialog while
            // connecting. isRequestServices picks which step it shows, and its back action goes to
            // the same onBackClick as the system back key uses in this state.
            DeviceConnectionView(
                isSecondStep = sharedUiState.value.isRequestServices,
                onBackClick = {
                    onBackClick()
                }
            )
        }
    }

    // Hide the auth hint after a delay
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition and checks auth
        // only at that moment. If auth is missing, the hint stays up for 500 ms and is then turned
        // off. If auth is already confirmed, nothing is scheduled, and the hint stays hidden
        // anyway because its display condition also needs auth to be missing.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            if (isNeedAuthShow) {
                coroutineScope.launch {
                    delay(500)
                    isNeedAuthShow = false
                }
            }
        }
    }
    //update from state
    LaunchedEffect(sharedUiState.value.passwordConfirmedPopupStatus) {
        // Tri-state key: true gives the success toast, false gives the wrong-password toast, and
        // null does nothing. Clearing resets the key to null, so a second identical result changes
        // the key again and shows again. Without the reset, two failed attempts in a row would
        // leave the key at false and the second toast would never appear.
        when (sharedUiState.value.passwordConfirmedPopupStatus) {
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
                viewModel.clearPasswordConfirmedPopupStatus()
            }

            null -> {}
        }
    }
    LaunchedEffect(sharedUiState.value.isSettingsUpdated) {
        // Same one-shot pattern for saving settings. Only the success branch also calls
        // confirmLastPassword, and it does so before the flag is cleared.
        when (sharedUiState.value.isSettingsUpdated) {
            true -> {
                Toast.makeText(
                    context,
                    "Настройки сохранены",
                    Toast.LENGTH_SHORT
                ).show()
                viewModel.confirmLastPassword()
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
    LaunchedEffect(sharedUiState.value.isCommandSent) {
        // Reports the result of a sent command, such as a restart, then resets the flag to null so
        // the next result shows its own toast.
        when (sharedUiState.value.isCommandSent) {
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
    //refresh ui with pull to refresh
    if (pullRefreshState.isRefreshing) {
        // This effect is composed only while the indicator shows progress, so refreshInfoData runs
        // once per pull. When refreshing stops, the effect leaves composition, and the next pull
        // adds it again and fires again.
        LaunchedEffect(Unit) {
            viewModel.refreshInfoData()
        }
    }
    // Reruns each time isInfoReceived changes, and stops the indicator only if a refresh is
    // running and the flag is true. A value of false or null leaves the indicator spinning.
    LaunchedEffect(sharedUiState.value.isInfoReceived) {
        if (pullRefreshState.isRefreshing) {
            if (sharedUiState.value.isInfoReceived == true) {
                pullRefreshState.endRefresh()
            }
        }
    }
    // While connecting, back does the same as the overlay's back action. Otherwise it calls
    // onMainClick, the same callback the bottom bar's main item uses, instead of the default back
    // behaviour.
    BackHandler {
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) {
            onBackClick()
        } else {
            onMainClick()
        }
    }
}

@Preview(
    showSystemUi = true,
    showBackground = true,
    device = "spec:parent=pixel_5,orientation=portrait"
)
@Composable
fun BrsSensorServiceViewPreview() {
    ArnaviSensorConfiguratorTheme {
    }
}

@Preview(
    showSystemUi = true,
    showBackground = true,
    device = "spec:parent=pixel_5,orientation=portrait"
)
@Composable
fun BrsSensorServiceViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
    }
}

@Preview(
    showSystemUi = true,
    showBackground = true,
    device = "spec:parent=pixel_5,orientation=portrait"
)
@Composable
fun BrsSensorServiceViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
    }
}

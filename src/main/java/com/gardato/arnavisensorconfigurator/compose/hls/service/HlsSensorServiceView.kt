/*
 * Renders the sensor's service screen from the state that HlsSharedViewModel publishes. It shows a
 * top bar with a lock button, a scrolling card of device parameters, command tiles and an optional
 * firmware tile. Every command acts only while sharedUiState.isPasswordConfirmed is exactly true.
 * Dialogs are driven by local remembered flags, and their confirm callbacks call viewModel.auth,
 * restartCommand or changePassword. Results come back as nullable flags in sharedUiState, which
 * LaunchedEffects turn into toasts and then hand back to the view model's clear methods.
 * Pull-to-refresh calls refreshInfoData and stops once isInfoReceived turns true. Three previews
 * render the screen inside the app theme.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.service

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ChangePasswordDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.hls.navigationBar.HlsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The opt-in covers the experimental Material3 pull-to-refresh API used below. All navigation
 * callbacks default to no-ops, so callers and previews can pass only the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HlsSensorServiceView(
    viewModel: HlsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onTableClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
    onFirmwareClick: () -> Unit = {}
) {
    // The view model's ui state flow is collected with lifecycle awareness, so collection pauses
    // while the lifecycle is below STARTED. Each new emission recomposes this function with fresh
    // values.
    val sharedUiState by viewModel.sharedUiState.collectAsStateWithLifecycle()
    // This scope is bound to this composition and is cancelled when the screen leaves it. Only the
    // one-shot auth-prompt timer below uses it.
    val coroutineScope = rememberCoroutineScope()
    // Starts true on every fresh entry into composition, because remember keeps the value only
    // while this call site stays composed.
    var isNeedAuthShow by remember { mutableStateOf(true) }

    // Each dialog flag is true only while its dialog is composed. Both close and confirm reset the
    // flag to false before anything else happens.
    var isShowAuthDialog by remember { mutableStateOf(false) }
    var isShowPasswordChangeDialog by remember { mutableStateOf(false) }
    var isShowRestartDialog by remember { mutableStateOf(false) }

    // This context is captured for the Toasts that the result effects show.
    val context = LocalContext.current
    // The state's nestedScrollConnection is attached to the content Box, so pulling down on the
    // scroll column at its top drives the refresh indicator.
    val pullRefreshState = rememberPullToRefreshState()

    // The outer Box lets the dialogs and the connection overlay, composed after the Scaffold, draw
    // on top of the whole screen, bars included.
    Box(modifier = Modifier.Companion.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier.Companion
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp)
                ) {
                    // The lock opens the auth dialog while the password is not confirmed, like
                    // the prompt at the bottom of the content.
                    Button(
                        onClick = {
                            if (sharedUiState.isPasswordConfirmed != true) {
                                // Once the password is confirmed this tap does nothing, so the
                                // button cannot reopen authorisation.
                                isShowAuthDialog = true
                            }
                        },
                        modifier = Modifier.Companion
                            .align(Alignment.Companion.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Companion.Transparent,
                            disabledContainerColor = Color.Companion.Transparent
                        ),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        // The branches are checked in order. A confirmed password shows a black
                        // open lock. If not confirmed, the open dialog also shows the open lock.
                        // Otherwise a red closed lock appears. For example, dismissing the dialog
                        // without authorising flips the icon back to the red closed lock.
                        val backButtonInfo = when {
                            sharedUiState.isPasswordConfirmed == true -> Pair(
                                R.drawable.baseline_lock_open_24,
                                Color.Companion.Black
                            )

                            isShowAuthDialog -> Pair(
                                R.drawable.baseline_lock_open_24,
                                Color.Companion.Black
                            )

                            else -> Pair(
                                R.drawable.baseline_lock_24,
                                Color.Companion.Red
                            )
                        }
                        Icon(
                            painter = painterResource(backButtonInfo.first),
                            contentDescription = null,
                            tint = backButtonInfo.second
                        )
                    }
                    // The title is aligned to the Box centre, independent of the button pinned to
                    // the start, so it stays centred whatever the button's width.
                    Text(
                        modifier = Modifier.Companion.align(Alignment.Companion.Center),
                        text = "СЕРВИСНОЕ МЕНЮ",
                        color = Color.Companion.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                HlsSensorNavigationBarView(
                    3,
                    onMainClick = onMainClick,
                    onSettingsClick = onSettingsClick,
                    onTableClick = onTableClick
                )
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier.Companion
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding()
                    )
                    .nestedScroll(pullRefreshState.nestedScrollConnection)
            ) {
                // Main content with scroll
                Column(
                    modifier = Modifier.Companion
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.Companion.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(
                            horizontal = 15.dp
                        ),
                    horizontalAlignment = Alignment.Companion.CenterHorizontally
                ) {
                    // This column groups the parameter card, the command header and the tiles, so
                    // they centre together within the 500 dp cap.
                    Column(horizontalAlignment = Alignment.Companion.CenterHorizontally) {
                        Spacer(modifier = Modifier.Companion.height(25.dp))
                        // Modifier order matters here. Clipping before background rounds the
                        // coloured area, and padding after background keeps the 15 dp inset inside
                        // the colour.
                        Column(
                            modifier = Modifier.Companion
                                .clip(MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(15.dp),
                            horizontalAlignment = Alignment.Companion.Start
                        ) {
                            Text(
                                text = "ПАРАМЕТРЫ УСТРОЙСТВА",
                                color = colorResource(R.color.text1)
                            )
                            Spacer(modifier = Modifier.Companion.height(20.dp))
                            // Each parameter row puts a label at the start, a weight(1f) spacer
                            // that takes the leftover width, and the value at the end. This lines
                            // up all values at the right edge of the card.
                            Row(verticalAlignment = Alignment.Companion.Top) {
                                Text("MAC", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.Companion.weight(1f))
                                Text(
                                    sharedUiState.sensorAddress,
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(verticalAlignment = Alignment.Companion.Top) {
                                Text("Версия ПО", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.Companion.weight(1f))
                                // Formatting with Locale.US keeps a dot as the decimal separator
                                // even on devices whose locale uses a comma. With one decimal
                                // place, 3 prints as 3.0 and 1.25 prints as 1.3.
                                Text(
                                    String.Companion.format(
                                        Locale.US,
                                        "%.1f",
                                        sharedUiState.sensorFwValue
                                    ),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(verticalAlignment = Alignment.Companion.Top) {
                                Text("Время работы", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.Companion.weight(1f))
                                Text(
                                    UtilsService.timeInSecToFormatString(sharedUiState.workTime),
                                    color = colorResource(R.color.text1)
                                )
                            }

                            // This divider separates identity data from the counters that follow;
                            // a second divider later separates the counters from the measurement
                            // values.
                            HorizontalDivider(
                                modifier = Modifier.Companion
                                    .padding(vertical = 10.dp)
                                    .fillMaxWidth(),
                                color = colorResource(R.color.text1)
                            )

                            // The counters are shown with plain toString, with no grouping or
                            // units, so a value of 1200 appears as 1200.
                            Row(verticalAlignment = Alignment.Companion.Top) {
                                Text("Рестарты", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.Companion.weight(1f))
                                Text(
                                    sharedUiState.restartsCount.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(verticalAlignment = Alignment.Companion.Top) {
                                Text("Соединения", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.Companion.weight(1f))
                                Text(
                                    sharedUiState.connectionsCount.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(verticalAlignment = Alignment.Companion.Top) {
                                Text("Авторизации", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.Companion.weight(1f))
                                Text(
                                    sharedUiState.authsCount.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }

                            HorizontalDivider(
                                modifier = Modifier.Companion
                                    .padding(vertical = 10.dp)
                                    .fillMaxWidth(),
                                color = colorResource(R.color.text1)
                            )

                            Row(verticalAlignment = Alignment.Companion.Top) {
                                Text("Счетчик", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.Companion.weight(1f))
                                Text(
                                    sharedUiState.counterValue.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(verticalAlignment = Alignment.Companion.Top) {
                                Text("Периоды", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.Companion.weight(1f))
                                Text(
                                    sharedUiState.periodsValue.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(verticalAlignment = Alignment.Companion.Top) {
                                Text("Ошибка", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.Companion.weight(1f))

                                // Only codes 0 to 4 have fixed messages. Any other code is shown
                                // as its bare number, so an errorValue of 7 displays 7.
                                val errorText = when (sharedUiState.errorValue) {
                                    0 -> "нет"
                                    1 -> "замыкание измерительной трубки/вода в баке"
                                    2 -> "неисправна измерительная часть датчика"
                                    3 -> "замените элемент питания"
                                    4 -> "неисправен термодатчик и датчик движения"
                                    else -> sharedUiState.errorValue.toString()
                                }
                                // The 200 dp cap with end alignment makes a long message wrap onto
                                // several right-aligned lines instead of pushing the label out of
                                // the row. The 18 sp line height keeps the wrapped lines compact.
                                Text(
                                    modifier = Modifier.Companion.widthIn(max = 200.dp),
                                    text = errorText,
                                    color = colorResource(R.color.text1),
                                    textAlign = TextAlign.Companion.End,
                                    lineHeight = 18.sp
                                )
                            }
                        }
                        Spacer(modifier = Modifier.Companion.height(25.dp))
                        Text(
                            "КОМАНДЫ",
                            color = colorResource(R.color.text1),
                            fontSize = 18.sp
                        )
                        Spacer(modifier = Modifier.Companion.height(10.dp))
                        // The tile colour switches between secondary and text3 depending on
                        // authorisation, which signals whether the command is available. The tile
                        // stays clickable either way. Because clickable comes after padding, only
                        // the area inside the 15 dp inset reacts to taps.
                        Row(verticalAlignment = Alignment.Companion.Top) {
                            Column(
                                modifier = Modifier.Companion
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(
                                        colorResource(
                                            if (sharedUiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3
                                        )
                                    )
                                    .padding(15.dp)
                                    .clickable(onClick = {
                                        if (!isShowRestartDialog) {
                                            // Taps are ignored while the restart dialog is already
                                            // open and while the password is unconfirmed, so one
                                            // tap opens at most one dialog.
                                            if (sharedUiState.isPasswordConfirmed == true) {
                                                isShowRestartDialog = true
                                            }
                                        }
                                    }),
                                horizontalAlignment = Alignment.Companion.CenterHorizontally
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.command_restart),
                                    contentDescription = null
                                )
                                Spacer(modifier = Modifier.Companion.height(10.dp))
                                Text("Перезагрузка")
                            }

                            Spacer(modifier = Modifier.Companion.width(10.dp))

                            Column(
                                modifier = Modifier.Companion
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(
                                        colorResource(
                                            if (sharedUiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3
                                        )
                                    )
                                    .padding(15.dp)
                                    .clickable(onClick = {
                                        if (!isShowPasswordChangeDialog) {
                                            // These are the same two guards as the restart tile,
                                            // here for the password-change dialog.
                                            if (sharedUiState.isPasswordConfirmed == true) {
                                                isShowPasswordChangeDialog = true
                                            }
                                        }
                                    }),
                                horizontalAlignment = Alignment.Companion.CenterHorizontally
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.command_change_password),
                                    contentDescription = null
                                )
                                Spacer(modifier = Modifier.Companion.height(10.dp))
                                Text("Смена пароля")
                            }
                        }
                        // The view model is queried directly on every recomposition of this scope,
                        // so the firmware row appears or disappears with whatever it answers at
                        // that moment.
                        if (viewModel.isDeviceFirmwareSupported()) {
                            Spacer(modifier = Modifier.Companion.height(12.dp))
                            Row(
                                verticalAlignment = Alignment.Companion.Top
                            ) {
                                // The firmware tile has a fixed 140 by 90 dp size with tighter
                                // horizontal padding, so its label fits beside the 35 dp icon
                                // area.
                                Column(
                                    modifier = Modifier.Companion
                                        .width(140.dp)
                                        .height(90.dp)
                                        .clip(MaterialTheme.shapes.medium)
                                        .background(
                                            colorResource(
                                                if (sharedUiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3
                                            )
                                        )
                                        .padding(
                                            horizontal = 5.dp,
                                            vertical = 15.dp
                                        )
                                        .clickable(onClick = {
                                            if (sharedUiState.isPasswordConfirmed == true) {
                                                // Navigation to the firmware screen is left to the
                                                // caller, and happens only when authorised.
                                                onFirmwareClick.invoke()
                                            }
                                        }),
                                    horizontalAlignment = Alignment.Companion.CenterHorizontally
                                ) {
                                    Image(
                                        modifier = Modifier.Companion.size(35.dp),
                                        painter = painterResource(R.drawable.firmware),
                                        contentDescription = null
                                    )
                                    Spacer(modifier = Modifier.Companion.height(5.dp))
                                    Text("Прошивка")
                                }
                                // With this spacer the row is 290 dp wide and is centred as a
                                // whole, so the firmware tile sits at the row's left end instead
                                // of in the middle.
                                Spacer(modifier = Modifier.Companion.width(150.dp))
                            }
                        }
                    }
                }
                // The prompt is composed in the same Box as the scroll column, aligned to the
                // bottom, so it floats over the content. It shows only while both the auth state
                // and the timed flag allow it.
                if (sharedUiState.isPasswordConfirmed != true && isNeedAuthShow) {
                    Row(
                        modifier = Modifier.Companion
                            .widthIn(max = 500.dp)
                            .align(Alignment.Companion.BottomCenter)
                            .padding(bottom = 20.dp),
                        verticalAlignment = Alignment.Companion.Top
                    ) {
                        // A tap on the prompt opens the auth dialog through the same double guard
                        // as the command tiles.
                        NeedAuthView {
                            if (!isShowAuthDialog) {
                                if (sharedUiState.isPasswordConfirmed != true) {
                                    isShowAuthDialog = true
                                }
                            }
                        }
                    }
                }
                // The indicator is composed last in the content Box, so it draws above the scroll
                // column at the top edge.
                PullToRefreshContainer(
                    state = pullRefreshState,
                    modifier = Modifier.Companion
                        .align(Alignment.Companion.TopCenter),
                    containerColor = colorResource(R.color.secondary)
                )
            }
        }

        // The auth dialog hides itself first and then passes the entered value to viewModel.auth.
        // The outcome returns through passwordConfirmedPopupStatus, which the effect below
        // reports.
        if (isShowAuthDialog) {
            AuthDialogView(
                onCloseEvent = {
                    isShowAuthDialog = false
                },
                onConfirmEvent = {
                    isShowAuthDialog = false
                    viewModel.auth(it)
                }
            )
        }
        // Confirming sends the restart command. Its success or failure comes back as isCommandSent
        // and is shown by the command-result effect.
        if (isShowRestartDialog) {
            ConfirmDialogView(
                onCloseEvent = {
                    isShowRestartDialog = false
                },
                onConfirmEvent = {
                    isShowRestartDialog = false
                    viewModel.restartCommand()
                },
            )
        }
        // The dialog closes first and then passes its value to viewModel.changePassword.
        if (isShowPasswordChangeDialog) {
            ChangePasswordDialogView(
                onCloseEvent = {
                    isShowPasswordChangeDialog = false
                },
                onConfirmEvent = {
                    isShowPasswordChangeDialog = false
                    viewModel.changePassword(it)
                }
            )
        }

        // While the device is connecting, a connection overlay covers the screen. Its second-step
        // state follows isRequestServices, and its callback leaves through onBackClick.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            DeviceConnectionView(
                isSecondStep = sharedUiState.isRequestServices,
            ) {
                onBackClick()
            }
        }
    }

    // Runs only once, when the screen enters composition. If the password is not confirmed by
    // then, it clears isNeedAuthShow after 3 s, and nothing in this function sets it back to true.
    // From then on the bottom auth prompt is not composed again while this composition lives,
    // whatever the auth state.
    LaunchedEffect(Unit) {
        // The condition reads the state as it is when the effect starts. If the password is
        // already confirmed at entry, no timer is started and the prompt flag stays true.
        if (sharedUiState.isPasswordConfirmed != true && isNeedAuthShow) {
            // The timer runs in the composition's scope rather than the effect's own, but both are
            // cancelled when the screen leaves composition, so the flag is not set after that.
            coroutineScope.launch {
                delay(3000)
                isNeedAuthShow = false
            }
        }
    }

    // This effect restarts each time passwordConfirmedPopupStatus changes. True or false shows one
    // toast and then asks the view model to clear the status. A null value does nothing. Because
    // the effect restarts only when the key changes, a second identical result, such as two wrong
    // passwords in a row, is reported only if the clear call changes the value in between.
    LaunchedEffect(sharedUiState.passwordConfirmedPopupStatus) {
        when (sharedUiState.passwordConfirmedPopupStatus) {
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

            else -> { /* null */
            }
        }
    }

    // A successful settings save also calls confirmLastPassword before clearing the flag. A
    // failure only shows the toast and clears it.
    LaunchedEffect(sharedUiState.isSettingsUpdated) {
        when (sharedUiState.isSettingsUpdated) {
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

            else -> { /* null */
            }
        }
    }

    // This effect reports the outcome of a sent command, such as restart, with the same
    // show-then-clear pattern as the other result effects.
    LaunchedEffect(sharedUiState.isCommandSent) {
        when (sharedUiState.isCommandSent) {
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

            else -> { /* null */
            }
        }
    }

    // The effect is composed only while a refresh is in progress. It leaves composition when the
    // refresh ends and is launched anew on the next pull, so refreshInfoData runs once per pull.
    if (pullRefreshState.isRefreshing) {
        LaunchedEffect(Unit) {
            viewModel.refreshInfoData()
        }
    }

    // The effect reruns only when isInfoReceived changes. The indicator therefore stops when that
    // value becomes true while refreshing, or when it is already true as the effect first runs.
    LaunchedEffect(sharedUiState.isInfoReceived) {
        if (pullRefreshState.isRefreshing && sharedUiState.isInfoReceived == true) {
            pullRefreshState.endRefresh()
        }
    }

    // System back cancels the screen through onBackClick while a connection is in progress;
    // otherwise it goes to the main screen through onMainClick.
    BackHandler {
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            onBackClick()
        } else {
            onMainClick()
        }
    }
}

/**
 * The three previews differ only in their names. Each wraps the screen in the app theme and a 500
 * dp width cap, and gets its view model from viewModel().
 */
@Preview(showBackground = true, backgroundColor = 0xFFE0E0E0)
@Composable
fun HlsSensorServiceViewPreview() {
    ArnaviSensorConfiguratorTheme {
        Box(Modifier.Companion.widthIn(max = 500.dp)) {
            HlsSensorServiceView(viewModel())
        }
    }
}

@Preview(
    name = "SmallPhone",
    showBackground = true,
    backgroundColor = 0xFFE0E0E0
)
@Composable
fun HlsSensorServiceViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        Box(Modifier.Companion.widthIn(max = 500.dp)) {
            HlsSensorServiceView(viewModel())
        }
    }
}

@Preview(
    name = "BigPhone",
    showBackground = true,
    backgroundColor = 0xFFE0E0E0
)
@Composable
fun HlsSensorServiceViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        Box(Modifier.Companion.widthIn(max = 500.dp)) {
            HlsSensorServiceView(viewModel())
        }
    }
}

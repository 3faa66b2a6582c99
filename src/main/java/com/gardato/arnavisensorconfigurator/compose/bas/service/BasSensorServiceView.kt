/*
 * Draws the service screen for a connected sensor from the shared view model's UI state. The
 * screen has a read-only card of device parameters and counters, command tiles, a manual-start
 * button and four dialogs. Data flows one way: the composable collects sharedUiState, renders it,
 * and turns confirmed dialog actions into view-model calls such as auth, restartCommand,
 * changePassword and resetManualMode. Results come back as nullable flags in the same state;
 * LaunchedEffect blocks show a toast for each and then ask the view model to clear it. Dialog
 * visibility and the auth banner use local remembered flags. Pull-to-refresh requests fresh info
 * and ends once the state reports that it arrived.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.service

import android.annotation.SuppressLint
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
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
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bas.navigationBar.BasSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ChangePasswordDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The opt-in covers the Material3 pull-to-refresh state and container used in this function.
 */
@OptIn(
    ExperimentalMaterial3Api::class
)
/**
 * Suppresses the lint warning about locale-dependent String.format calls inside this function.
 */
@SuppressLint("DefaultLocale")
@Composable
fun BasSensorServiceView(
    viewModel: BasSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onFirmwareClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen keeps showing the last
    // value until it resumes. Every read of uiState below, including those captured in click and
    // dialog lambdas, sees the value from the current composition.
    val uiState by viewModel.sharedUiState.collectAsStateWithLifecycle()

    // Coroutines launched in this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Starts true so the auth banner can appear when the screen is first shown. Nothing in this
    // function sets it to false; only hideNeedAuthAfterDelay receives it, so the banner's lifetime
    // is decided there.
    val isNeedAuthShow = remember { mutableStateOf(true) }
    // This flag and the next three each control one dialog in the overlay column at the end of the
    // Box. They use plain remember, so they survive recomposition but reset to false when the
    // screen is recreated, for example after a rotation.
    val isShowAuthDialog = remember { mutableStateOf(false) }
    val isShowPasswordChangeDialog = remember { mutableStateOf(false) }
    val isShowRestartDialog = remember { mutableStateOf(false) }
    val isShowManualStartDialog = remember { mutableStateOf(false) }

    // The context is needed only by the Toast calls in the effects at the bottom.
    val context = LocalContext.current
    // One state object drives the indicator container, the nested scroll connection on the content
    // Box, and the refresh and endRefresh logic at the end of the function.
    val pullRefreshState = rememberPullToRefreshState()

    // The outer Box stacks the dialog column after the Scaffold, so any open dialog is drawn over
    // the bars and the content.
    Box(modifier = Modifier.fillMaxSize()) {
        // The top bar holds the menu button and the title. The bottom bar highlights index 2 and
        // wires only the main and settings callbacks. The content applies only the top and bottom
        // insets and hooks the pull-to-refresh nested scroll, so dragging down at the top of the
        // list starts a refresh.
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(id = R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp)
                ) {
                    // The button's own onClick is empty, and it is transparent in both enabled and
                    // disabled colors. Its content receives the UI state and the auth-dialog flag,
                    // so any reaction to a tap comes from ServiceMenuButtonContent.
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
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        ServiceMenuButtonContent(uiState = uiState, isShowAuthDialog = isShowAuthDialog)
                    }
                    // The title is centered in the bar on its own alignment, independent of the
                    // button pinned to the start.
                    Text(
                        text = "СЕРВИСНОЕ МЕНЮ",
                        fontSize = 18.sp,
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Black,
                    )
                }
            },
            bottomBar = {
                BasSensorNavigationBarView(
                    selectedIndex = 2,
                    onMainClick = onMainClick,
                    onSettingsClick = onSettingsClick
                )
            },
            content = { innerPadding ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorResource(id = R.color.primary))
                        .padding(
                            top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding()
                        )
                        .nestedScroll(pullRefreshState.nestedScrollConnection)
                ) {
                    // The scrolling column is capped at 500dp and pinned top-center, so on wide
                    // screens the content stays a narrow centered strip.
                    Column(
                        modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .align(Alignment.TopCenter)
                            .widthIn(max = 500.dp)
                            .padding(horizontal = 15.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // Centers the card, the commands heading, the tile rows and the button on
                        // one axis.
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Spacer(modifier = Modifier.height(25.dp))

                            // Clip comes before background so the rounded shape cuts the fill.
                            // Padding comes after it so the text sits inside the colored area.
                            Column(
                                modifier = Modifier
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(colorResource(id = R.color.primary_light))
                                    .padding(15.dp)

                            ) {
                                Text(
                                    text = "ПАРАМЕТРЫ УСТРОЙСТВА",
                                    color = colorResource(id = R.color.text1)
                                )
                                Spacer(modifier = Modifier.height(20.dp))
                                // Each label/value row puts a weight(1f) spacer between the texts,
                                // which pushes the value to the right edge of the card.
                                Row(
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        text = "MAC",
                                        color = colorResource(id = R.color.text1),
                                    )
                                    Spacer(modifier = Modifier.weight(1f))
                                    Text(
                                        text = uiState.sensorAddress,
                                        color = colorResource(id = R.color.text1),
                                    )
                                }
                                Row(
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        text = "Версия ПО",
                                        color = colorResource(id = R.color.text1),
                                    )
                                    Spacer(modifier = Modifier.weight(1f))
                                    // The explicit Locale.US keeps a dot as the decimal separator
                                    // even under a Russian locale. One digit is shown, so 2.0
                                    // renders as "2.0" and 1.04 as "1.0".
                                    Text(
                                        text = String.format(Locale.US, "%.1f", uiState.sensorFwValue),
                                        color = colorResource(id = R.color.text1),
                                    )
                                }
                                Row(
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        text = "Время работы",
                                        color = colorResource(id = R.color.text1),
                                    )
                                    Spacer(modifier = Modifier.weight(1f))
                                    // workTime is formatted entirely by
                                    // UtilsService.timeInSecToFormatString.
                                    Text(
                                        text = UtilsService.timeInSecToFormatString(uiState.workTime),
                                        color = colorResource(id = R.color.text1),
                                    )
                                }
                                // The two dividers split the card into three groups: identity and
                                // firmware, the restart/connection/authorization counters, and the
                                // live sensor reading with its error.
                                HorizontalDivider(
                                    modifier = Modifier
                                        .padding(vertical = 10.dp)
                                        .fillMaxWidth(),
                                    color = colorResource(id = R.color.text1),
                                )
                                Row(
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        text = "Рестарты",
                                        color = colorResource(id = R.color.text1),
                                    )
                                    Spacer(modifier = Modifier.weight(1f))
                                    // The counters are shown with toString and no grouping or
                                    // units.
                                    Text(
                                        text = uiState.restartsCount.toString(),
                                        color = colorResource(id = R.color.text1),
                                    )
                                }
                                Row(
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        text = "Соединения",
                                        color = colorResource(id = R.color.text1),
                                    )
                                    Spacer(modifier = Modifier.weight(1f))
                                    Text(
                                        text = uiState.connectionsCount.toString(),
                                        color = colorResource(id = R.color.text1),
                                    )
                                }
                                Row(
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        text = "Авторизации",
                                        color = colorResource(id = R.color.text1),
                                    )
                                    Spacer(modifier = Modifier.weight(1f))
                                    Text(
                                        text = uiState.authsCount.toString(),
                                        color = colorResource(id = R.color.text1),
                                    )
                                }
                                HorizontalDivider(
                                    modifier = Modifier
                                        .padding(vertical = 10.dp)
                                        .fillMaxWidth(),
                                    color = colorResource(id = R.color.text1),
                                )
                                Row(
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        text = "Значение датчика",
                                        color = colorResource(id = R.color.text1),
                                    )
                                    Spacer(modifier = Modifier.weight(1f))
                                    // rawCounter is displayed as received, with no scaling.
                                    Text(
                                        text = uiState.rawCounter.toString(),
                                        color = colorResource(id = R.color.text1),
                                    )
                                }
                                Row(
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        text = "Ошибка",
                                        color = colorResource(id = R.color.text1),
                                    )
                                    Spacer(modifier = Modifier.weight(1f))
                                    // Codes 0, 3 and 4 map to "none", "replace the battery" and
                                    // "temperature sensor fault". Any other code is shown as its
                                    // number, so 7 renders as "7". The 200dp cap with End
                                    // alignment wraps long messages onto right-aligned lines.
                                    Text(
                                        text = when (uiState.errorValue) {
                                            0 -> "нет"
                                            3 -> "замените элемент питания"
                                            4 -> "неисправен термодатчик"
                                            else -> uiState.errorValue.toString()
                                        },
                                        color = colorResource(id = R.color.text1),
                                        lineHeight = 18.sp,
                                        textAlign = TextAlign.End,
                                        modifier = Modifier.widthIn(max = 200.dp)
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.height(25.dp))

                            Text(
                                text = "КОМАНДЫ",
                                color = colorResource(id = R.color.text1),
                                fontSize = 18.sp
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                            Row(
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The tile uses the secondary color only when isPasswordConfirmed
                                // is exactly true; false and null both give the grey text3 fill.
                                // The tile is clickable either way. restartClick receives the
                                // dialog flag and the current uiState, so whether the dialog opens
                                // is decided there.
                                Column(
                                    modifier = Modifier
                                        .width(140.dp)
                                        .height(90.dp)
                                        .clip(MaterialTheme.shapes.medium)
                                        .background(colorResource(id = if (uiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3))
                                        .padding(vertical = 15.dp, horizontal = 5.dp)
                                        .clickable { restartClick(isShowRestartDialog, uiState) },
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Image(
                                        painter = painterResource(id = R.drawable.command_restart),
                                        contentDescription = null,
                                    )
                                    Spacer(modifier = Modifier.height(10.dp))
                                    Text(
                                        text = "Перезагрузка"
                                    )
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                // Uses the same color rule as the restart tile.
                                // passwordChangeClick receives the password-change flag and
                                // uiState and decides whether that dialog opens.
                                Column(
                                    modifier = Modifier
                                        .width(140.dp)
                                        .height(90.dp)
                                        .clip(MaterialTheme.shapes.medium)
                                        .background(colorResource(id = if (uiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3))
                                        .padding(vertical = 15.dp, horizontal = 5.dp)
                                        .clickable { passwordChangeClick(isShowPasswordChangeDialog, uiState) },
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Image(
                                        painter = painterResource(id = R.drawable.command_change_password),
                                        contentDescription = null,
                                    )
                                    Spacer(modifier = Modifier.height(10.dp))
                                    Text(
                                        text = "Смена пароля"
                                    )
                                }
                            }
                            // isDeviceFirmwareSupported is called on every recomposition. The
                            // firmware row appears only while it returns true.
                            if(viewModel.isDeviceFirmwareSupported()) {
                                Spacer(modifier = Modifier.height(12.dp))
                                Row(
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Column(
                                        modifier = Modifier
                                            .width(140.dp)
                                            .height(90.dp)
                                            .clip(MaterialTheme.shapes.medium)
                                            .background(colorResource(id = if (uiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3))
                                            .padding(vertical = 15.dp, horizontal = 5.dp)
                                            .clickable { firmwareClick(onFirmwareClick, uiState) },
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        Image(
                                            painter = painterResource(id = R.drawable.firmware),
                                            contentDescription = null,
                                            modifier = Modifier.size(35.dp),
                                        )
                                        Spacer(modifier = Modifier.height(5.dp))
                                        Text(
                                            text = "Прошивка"
                                        )
                                    }
                                    // The 150dp spacer makes this row 140 + 150 = 290dp wide, the
                                    // same as the 140 + 10 + 140 tile row above. Because both rows
                                    // are centered, the firmware tile lines up under the restart
                                    // tile.
                                    Spacer(modifier = Modifier.width(150.dp))
                                }
                            }

                            Spacer(modifier = Modifier.height(30.dp))

                            // The 290dp cap matches the width of the tile rows, so the button
                            // lines up with them.
                            Button(
                                onClick = {
                                    manualStartClick(isShowManualStartDialog)
                                },
                                modifier = Modifier
                                    .widthIn(max = 290.dp)
                                    .fillMaxWidth(),
                                shape = MaterialTheme.shapes.small,
                                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = colorResource(id = R.color.green)),
                            ) {
                                // The button label comes from ComposableSingletonsBasSensorServiceView.lambda_1. The click
                                // only opens a confirmation dialog and does not act by itself.
                                ComposableSingletonsBasSensorServiceView.lambda_1(this)
                            }
                        }
                    }
                    // The banner shows only while the password is not confirmed (false or null)
                    // and the local flag is still true. It floats at the bottom center over the
                    // scrolling content.
                    if (uiState.isPasswordConfirmed != true && isNeedAuthShow.value) {
                        Row(
                            verticalAlignment = Alignment.Top,
                            modifier = Modifier
                                .widthIn(max = 500.dp)
                                .align(Alignment.BottomCenter)
                                .padding(bottom = 20.dp)
                        ) {
                            // Tapping the banner passes the auth-dialog flag and the current
                            // uiState to needAuthClick.
                            NeedAuthView(onAuthClick = { needAuthClick(isShowAuthDialog, uiState) })
                        }
                    }
                    // The indicator is placed last in the Box so it draws above the content and
                    // the banner.
                    PullToRefreshContainer(
                        state = pullRefreshState,
                        containerColor = colorResource(id = R.color.secondary),
                        modifier = Modifier.align(Alignment.TopCenter),
                    )
                }
            }
        )

        // The flags are independent, so several dialogs can be composed at once. In that case they
        // stack in the order listed here.
        Column {
            // The dialog closes before auth is called. The outcome returns through
            // passwordConfirmedPopupStatus and is handled by the effect below.
            if (isShowAuthDialog.value) {
                AuthDialogView(
                    onCloseEvent = {
                        isShowAuthDialog.value = false
                    },
                    onConfirmEvent = { password ->
                        isShowAuthDialog.value = false
                        viewModel.auth(password)
                    }
                )
            }
            // On confirm, resetManualMode runs first, then navigation depends on
            // detectionModeValue from the uiState of the last composition: 0 goes to the main
            // screen, and any other value, for example 1, goes to settings.
            if (isShowManualStartDialog.value) ConfirmDialogView(
                onCloseEvent = {
                    isShowManualStartDialog.value = false
                },
                onConfirmEvent = {
                    isShowManualStartDialog.value = false
                    viewModel.resetManualMode()
                    if(uiState.detectionModeValue == 0) onMainClick() else onSettingsClick()
                }
            )
            // Confirming closes the dialog and calls restartCommand. Cancelling only closes it.
            if (isShowRestartDialog.value) ConfirmDialogView(
                onCloseEvent = {
                    isShowRestartDialog.value = false
                },
                onConfirmEvent = {
                    isShowRestartDialog.value = false
                    viewModel.restartCommand()
                }
            )
            // The entered password goes to changePassword. When isSettingsUpdated later becomes
            // true, the effect below also calls confirmLastPassword.
            if (isShowPasswordChangeDialog.value) ChangePasswordDialogView(
                onCloseEvent = {
                    isShowPasswordChangeDialog.value = false
                },
                onConfirmEvent = { password ->
                    isShowPasswordChangeDialog.value = false
                    viewModel.changePassword(password)
                }
            )
        }
    }

    // The Unit key runs this once each time the screen enters composition. The check reads the
    // first collected state, so if the password is already confirmed at that moment,
    // hideNeedAuthAfterDelay is never started. The launch goes into the remembered scope, which is
    // tied to the same composition.
    LaunchedEffect(Unit) {
        if (uiState.isPasswordConfirmed != true && isNeedAuthShow.value) {
            scope.launch {
                hideNeedAuthAfterDelay(isNeedAuthShow)
            }
        }
    }
    // The status is tri-state: true shows a success toast, false shows a wrong-password toast, and
    // null does nothing. Both reported cases call clearPasswordConfirmedPopupStatus right after
    // the toast, so each result is shown only once.
    LaunchedEffect(uiState.passwordConfirmedPopupStatus) {
        when (uiState.passwordConfirmedPopupStatus) {
            true -> {
                Toast.makeText(context, "Успешная авторизация", Toast.LENGTH_SHORT).show()
                viewModel.clearPasswordConfirmedPopupStatus()
            }

            false -> {
                Toast.makeText(context, "Неверный пароль", Toast.LENGTH_SHORT).show()
                viewModel.clearPasswordConfirmedPopupStatus()
            }

            else -> {}
        }
    }
    // A successful save also calls confirmLastPassword before the flag is cleared. A failed save
    // only shows a toast and clears the flag.
    LaunchedEffect(uiState.isSettingsUpdated) {
        when (uiState.isSettingsUpdated) {
            true -> {
                Toast.makeText(context, "Настройки сохранены", Toast.LENGTH_SHORT).show()
                viewModel.confirmLastPassword()
                viewModel.clearSettingsUpdatedFlag()
            }

            false -> {
                Toast.makeText(context, "Не удалось сохранить настройки", Toast.LENGTH_SHORT)
                    .show()
                viewModel.clearSettingsUpdatedFlag()
            }

            else -> {}
        }
    }
    // Follows the same tri-state pattern for command results: a toast for true or false, then
    // clearCommandSentFlag. Null is ignored.
    LaunchedEffect(uiState.isCommandSent) {
        when (uiState.isCommandSent) {
            true -> {
                Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }

            false -> {
                Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT)
                    .show()
                viewModel.clearCommandSentFlag()
            }

            else -> {}
        }
    }
    // Because the effect sits inside the if, it enters composition when refreshing turns true and
    // calls refreshInfoData once. It leaves when refreshing ends, so the next pull starts a new
    // request.
    if (pullRefreshState.isRefreshing) {
        LaunchedEffect(Unit) {
            viewModel.refreshInfoData()
        }
    }
    // This is rechecked only when isInfoReceived changes. The refresh ends when that value becomes
    // true while the indicator is refreshing.
    LaunchedEffect(uiState.isInfoReceived) {
        if (pullRefreshState.isRefreshing && uiState.isInfoReceived == true) {
            pullRefreshState.endRefresh()
        }
    }
    // System back calls onBackClick only while the connection state is CONNECTING. In every other
    // state it goes to the main screen.
    BackHandler {
        if (uiState.connectionState == BleDeviceConnectionState.CONNECTING) onBackClick() else onMainClick()
    }
}

/**
 * A phone-sized preview, 450 by 900 dp, that shows how the content scrolls.
 */
@Preview(
    device = "spec:width=450dp,height=900dp,dpi=445",
)
@Composable
fun BasSensorServiceViewSmallPreview() {
    // Each preview wraps its content in the app theme so colors and shapes resolve as they do on a
    // device.
    ArnaviSensorConfiguratorTheme {
        ComposableSingletonsBasSensorServiceView.lambda_2()
    }
}

/**
 * The 2000dp height lets the whole scrolling column render without being cut off.
 */
@Preview(
    device = "spec:width=450dp,height=2000dp,dpi=445",
)
@Composable
fun BasSensorServiceViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        ComposableSingletonsBasSensorServiceView.lambda_3()
    }
}

/**
 * Uses the default preview device.
 */
@Preview()
@Composable
fun BasSensorServiceViewPreview() {
    ArnaviSensorConfiguratorTheme {
        ComposableSingletonsBasSensorServiceView.lambda_4()
    }
}

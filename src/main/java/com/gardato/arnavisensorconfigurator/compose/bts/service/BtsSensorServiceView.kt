/*
 * Draws the service screen for a BTS sensor: a read-only card of device parameters taken from
 * BtsSharedViewModel's sharedUiState, command tiles for restart, password change and, when
 * supported, firmware, and the dialogs those tiles open. Data flows one way: the state flow is
 * collected with lifecycle awareness, and each user action either flips a local remembered flag
 * that shows a dialog or calls a view model method. Results come back as nullable Boolean flags in
 * the state. LaunchedEffect blocks show a Toast for each result and ask the view model to clear
 * the flag back to null. Commands stay inert until isPasswordConfirmed is true. A pull-to-refresh
 * gesture requests fresh info and ends when isInfoReceived turns true.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.service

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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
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
import com.gardato.arnavisensorconfigurator.compose.bts.navigationBar.BtsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ChangePasswordDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Navigation is handed back through the four callbacks, which default to no-ops so the previews
 * can leave some out. The dialog and hint flags live in remember, so they reset whenever the
 * screen leaves composition and is shown again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BtsSensorServiceView(
    viewModel: BtsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
    onFirmwareClick: () -> Unit = {},
) {
    // Because the flow is collected with lifecycle awareness, updates pause while the screen is
    // below STARTED. Each new state value recomposes the screen.
    val sharedUiState by viewModel.sharedUiState.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Starts true so the NeedAuthView hint appears on entry. The first LaunchedEffect below turns
    // it off 1500 ms later, and nothing here sets it back to true.
    var isNeedAuthShow by remember { mutableStateOf(true) }
    // These three flags are the only switches for the dialogs in the overlay column. Each dialog
    // clears its own flag on both close and confirm.
    var isShowAuthDialog by remember { mutableStateOf(false) }
    var isShowPasswordChangeDialog by remember { mutableStateOf(false) }
    var isShowRestartDialog by remember { mutableStateOf(false) }
    // Captured here during composition because the Toast calls below run inside LaunchedEffect
    // coroutines, where composition locals cannot be read.
    val localContext = LocalContext.current
    // One state object drives a whole refresh cycle. It is shared by the nestedScroll connection
    // on the content box, the PullToRefreshContainer indicator and the two refresh effects at the
    // end.
    val pullToRefreshState = rememberPullToRefreshState()

    // The outer box stacks three layers in drawing order: the Scaffold, the dialog column and the
    // connection view. Later layers are drawn over earlier ones.
    Box(
        modifier = Modifier
            .fillMaxSize(),
    ) {
        // Only the top and bottom parts of the Scaffold's innerPadding are applied to the content
        // below, so the content clears both bars.
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp)
                ) {
                    // The button's own onClick is empty. Only the image responds, through its own
                    // clickable: UP goes back, AUTH opens the password dialog.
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
                        // isPasswordConfirmed is a nullable Boolean. While it is null no icon is
                        // drawn, so the top-left slot stays empty until the view model reports
                        // true or false.
                        when (sharedUiState.isPasswordConfirmed) {
                            true -> { // show "UP" button
                                Image(
                                    modifier = Modifier
                                        .wrapContentSize()
                                        .clickable { onBackClick() },
                                    painter = painterResource(R.drawable.button_back),
                                    contentDescription = null,
                                )
                            }

                            false -> { // show "AUTH" button
                                Image(
                                    modifier = Modifier
                                        .wrapContentSize()
                                        .clickable { isShowAuthDialog = true },
                                    painter = painterResource(R.drawable.button_need_auth),
                                    contentDescription = null,
                                )
                            }

                            null -> {}
                        }
                    }
                    // The title is aligned to Center of the bar box, separately from the button
                    // anchored at CenterStart, so it stays centred on the full bar width.
                    Text(
                        modifier = Modifier
                            .align(Alignment.Center),
                        text = "СЕРВИСНОЕ МЕНЮ",
                        color = Color.Black,
                        fontSize = 18.sp,
                    )
                }
            },
            bottomBar = {
                BtsSensorNavigationBarView(
                    selectedIndex = 2,
                    onMainClick = onMainClick,
                    onSettingsClick = onSettingsClick,
                )
            },
        ) { innerPadding ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(color = colorResource(R.color.primary))
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding(),
                    )
                    .nestedScroll(pullToRefreshState.nestedScrollConnection)
            ) {
                // The scrollable content is capped at 500 dp and pinned to the top centre, so the
                // card does not stretch on wide screens. Its vertical scroll passes through the
                // parent's nested scroll connection, which is how the pull gesture reaches the
                // refresh state.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Groups the parameter card and the command region so both share the centred
                    // horizontal alignment.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        //region ПАРАМЕТРЫ УСТРОЙСТВА
                        Spacer(Modifier.height(25.dp))
                        // In the parameters card, clip comes before background so the fill follows
                        // the rounded shape. Padding comes after background so the colour reaches
                        // the card edge.
                        Column(
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(color = colorResource(R.color.primary_light))
                                .padding(15.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = "ПАРАМЕТРЫ УСТРОЙСТВА",
                                color = colorResource(R.color.text1),
                            )
                            Spacer(Modifier.height(20.dp))
                            // Each label and value row uses a weighted Spacer to push the value to
                            // the right edge of the card. The same pattern repeats for every row
                            // below.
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
                                    text = "Версия ПО",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // Locale.US fixes the decimal separator to a dot whatever the
                                // phone's locale. %.1f rounds to one place, so 1.37 is shown as
                                // 1.4 and 2 as 2.0.
                                Text(
                                    text = sharedUiState.sensorFwValue.let { String.format(Locale.US, "%.1f", it) },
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
                                // UtilsService turns the raw workTime value into display text;
                                // this screen does no arithmetic on it.
                                Text(
                                    text = UtilsService.timeInSecToFormatString(sharedUiState.workTime),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            // Dividers split the card into three groups: identity and uptime; the
                            // restart, connection and authorisation counters; then the counter and
                            // error rows.
                            Divider(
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
                                // The counters are shown through toString exactly as received,
                                // with no formatting or units.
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
                                    text = "Соединения",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.connectionsCount.toString(),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "Авторизации",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.authsCount.toString(),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Divider(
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
                                    text = "Счетчик",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.counterValue.toString(),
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
                                // Only codes 0, 3 and 4 have text. Any other code falls through to
                                // its plain number, so an errorValue of 7 shows as 7. The 200 dp
                                // cap with TextAlign.End lets the longer messages wrap onto extra
                                // lines while staying flush right.
                                Text(
                                    text = when (sharedUiState.errorValue) {
                                        0 -> "нет"
                                        3 -> "замените элемент питания"
                                        4 -> "неисправен термодатчик"
                                        else -> sharedUiState.errorValue.toString()
                                    },
                                    modifier = Modifier
                                        .widthIn(max = 200.dp),
                                    color = colorResource(R.color.text1),
                                    fontSize = 18.sp,
                                    textAlign = TextAlign.End,
                                )
                            }
                        }
                        //endregion
                        Spacer(Modifier.height(25.dp))
                        //region КОМАНДЫ
                        Text(
                            text = "КОМАНДЫ",
                            color = colorResource(R.color.text1),
                            fontSize = 18.sp,
                        )
                        Spacer(Modifier.height(10.dp))
                        // The two command tiles sit side by side, separated by the 10 dp spacer.
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The restart tile uses the secondary colour only when
                            // isPasswordConfirmed is true; false and null both give the greyed
                            // text3 colour. Because clickable comes after padding, only the area
                            // inside the 15 dp padding reacts to taps.
                            Column(
                                modifier = Modifier
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(
                                        color = colorResource(
                                            when (sharedUiState.isPasswordConfirmed) {
                                                true -> R.color.secondary
                                                else -> R.color.text3
                                            }
                                        )
                                    )
                                    .padding(horizontal = 15.dp, vertical = 15.dp)
                                    .clickable {
                                        // The click handler is attached in every state, so this
                                        // guard alone decides whether a tap opens the restart
                                        // confirmation. A null state counts as not confirmed.
                                        if (sharedUiState.isPasswordConfirmed == true) {
                                            isShowRestartDialog = true
                                        }
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.command_restart),
                                    contentDescription = null
                                )
                                Spacer(Modifier.height(10.dp))
                                Text(
                                    text = "Перезагрузка",
                                )
                            }
                            Spacer(Modifier.width(10.dp))
                            // The password change tile follows the same colour and guard rules as
                            // the restart tile, but it opens the password change dialog.
                            Column(
                                modifier = Modifier
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(
                                        color = colorResource(
                                            when (sharedUiState.isPasswordConfirmed) {
                                                true -> R.color.secondary
                                                else -> R.color.text3
                                            }
                                        )
                                    )
                                    .padding(horizontal = 15.dp, vertical = 15.dp)
                                    .clickable {
                                        if (sharedUiState.isPasswordConfirmed == true) {
                                            isShowPasswordChangeDialog = true
                                        }
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.command_change_password),
                                    contentDescription = null
                                )
                                Spacer(Modifier.height(10.dp))
                                Text(
                                    text = "Смена пароля",
                                )
                            }
                        }
                        // The firmware row is composed only when the view model reports firmware
                        // support. The check is a plain method call evaluated on each
                        // recomposition.
                        if (viewModel.isDeviceFirmwareSupported()) {
                            Spacer(Modifier.height(12.dp))
                            Row {
                                // The fixed 140 by 90 dp size keeps the tile's size independent of
                                // its label. It uses the same colour rule and calls
                                // onFirmwareClick only when isPasswordConfirmed is true.
                                Column(
                                    modifier = Modifier
                                        .width(140.dp)
                                        .height(90.dp)
                                        .clip(MaterialTheme.shapes.medium)
                                        .background(
                                            color = colorResource(
                                                when (sharedUiState.isPasswordConfirmed) {
                                                    true -> R.color.secondary
                                                    else -> R.color.text3
                                                }
                                            )
                                        )
                                        .padding(horizontal = 5.dp, vertical = 15.dp)
                                        .clickable {
                                            if (sharedUiState.isPasswordConfirmed == true) {
                                                onFirmwareClick()
                                            }
                                        },
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Image(
                                        modifier = Modifier.size(35.dp),
                                        painter = painterResource(R.drawable.firmware),
                                        contentDescription = null
                                    )
                                    Spacer(Modifier.height(5.dp))
                                    Text(
                                        text = "Прошивка",
                                    )
                                }
                                // Widens the row to 140 + 150 = 290 dp. The enclosing column
                                // centres its children, so the lone tile sits toward the left
                                // instead of in the middle.
                                Spacer(Modifier.width(150.dp))
                            }
                        }
                        //endregion
                    }
                }
                // The hint shows only while not confirmed and before the 1500 ms timer fires. Once
                // isNeedAuthShow is false it stays hidden, whatever later happens to the password
                // state.
                if (sharedUiState.isPasswordConfirmed != true && isNeedAuthShow) {
                    Row(
                        modifier = Modifier
                            .widthIn(max = 500.dp)
                            .align(Alignment.BottomCenter)
                            .padding(
                                bottom = 20.dp
                            )
                    ) {
                        // Aligned to BottomCenter of the content box, the hint overlays the
                        // scrolling content instead of taking space in the column.
                        NeedAuthView(
                            onAuthClick = {
                                if (sharedUiState.isPasswordConfirmed != true) {
                                    // The state is checked again at click time, so a tap never
                                    // opens the dialog once the state already reports a confirmed
                                    // password.
                                    isShowAuthDialog = true
                                }
                            }
                        )
                    }
                }
                // Drawn last inside the content box, so the refresh indicator sits above both the
                // cards and the hint at the top centre.
                PullToRefreshContainer(
                    modifier = Modifier
                        .align(Alignment.TopCenter),
                    state = pullToRefreshState,
                    containerColor = colorResource(R.color.secondary),
                )
            }
        }
        // The dialog column is drawn over the Scaffold in the outer box. The three flags are
        // independent, so each dialog whose flag is true is composed, and more than one can be at
        // once.
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                Modifier
                    .weight(1f)
                    .padding(
                        bottom = 20.dp
                    ),
            )
            if (isShowAuthDialog)
                // The dialog closes before the password goes to the view model. The result arrives
                // later through passwordConfirmedPopupStatus and is reported by the matching
                // effect below.
                AuthDialogView(
                    onCloseEvent = {
                        isShowAuthDialog = false
                    },
                    onConfirmEvent = { password -> // send data to model
                        isShowAuthDialog = false
                        viewModel.auth(password)
                    }
                )
            if (isShowRestartDialog)
                // Confirming calls restartCommand. Its outcome is reported through isCommandSent
                // and the Toast effect keyed on it.
                ConfirmDialogView(
                    onCloseEvent = {
                        isShowRestartDialog = false
                    },
                    onConfirmEvent = {
                        isShowRestartDialog = false
                        viewModel.restartCommand()
                    }
                )
            if (isShowPasswordChangeDialog)
                // The new password goes to changePassword. Success or failure comes back through
                // isSettingsUpdated, whose effect also calls confirmLastPassword on success.
                ChangePasswordDialogView(
                    onCloseEvent = {
                        isShowPasswordChangeDialog = false
                    },
                    onConfirmEvent = { password -> // send data to model
                        isShowPasswordChangeDialog = false
                        viewModel.changePassword(password)
                    }
                )
        }
        // Composed last in the outer box, so while the state is CONNECTING this view is drawn
        // above the Scaffold and the dialogs. Its back action uses the same onBackClick as the top
        // bar icon.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) { // connection view dialog
            DeviceConnectionView(
                isSecondStep = sharedUiState.isRequestServices,
                onBackClick = { onBackClick() },
            )
        }
    }
    // With Unit as key, the check runs once when the screen enters composition, against that first
    // frame's state. If the password is not yet confirmed, the hint is hidden 1500 ms later.
    LaunchedEffect(Unit) { // hide the auth hint after a delay
        if (sharedUiState.isPasswordConfirmed != true && isNeedAuthShow) {
            // This scope comes from rememberCoroutineScope, which is cancelled when the screen
            // leaves composition, so the delayed write cannot run after the screen is gone.
            scope.launch {
                delay(1500)
                isNeedAuthShow = false
            }
        }
    }
    // Each result is shown once and then cleared to null. The reset changes the effect key, so two
    // wrong passwords in a row still give two Toasts: false, then null, then false.
    LaunchedEffect(sharedUiState.passwordConfirmedPopupStatus) { // auth status
        when (sharedUiState.passwordConfirmedPopupStatus) {
            true -> {
                Toast.makeText(localContext, "Успешная авторизация", Toast.LENGTH_SHORT).show()
                viewModel.clearPasswordConfirmedPopupStatus()
            }

            false -> {
                Toast.makeText(localContext, "Неверный пароль", Toast.LENGTH_SHORT).show()
                viewModel.clearPasswordConfirmedPopupStatus()
            }

            null -> {}
        }
    }
    // Same show-then-clear pattern as above. confirmLastPassword is called only on the true
    // branch, before the flag is cleared.
    LaunchedEffect(sharedUiState.isSettingsUpdated) { // settings save result
        when (sharedUiState.isSettingsUpdated) {
            true -> {
                Toast.makeText(localContext, "Настройки сохранены", Toast.LENGTH_SHORT).show()
                viewModel.confirmLastPassword()
                viewModel.clearSettingsUpdatedFlag()
            }

            false -> {
                Toast.makeText(localContext, "Не удалось сохранить настройки", Toast.LENGTH_SHORT)
                    .show()
                viewModel.clearSettingsUpdatedFlag()
            }

            null -> {}
        }
    }
    // Reports command results such as restartCommand. Clearing to null lets the next result
    // restart the effect even when it equals the previous one.
    LaunchedEffect(sharedUiState.isCommandSent) {
        when (sharedUiState.isCommandSent) {
            true -> {
                Toast.makeText(localContext, "Команда отправлена", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }

            false -> {
                Toast.makeText(localContext, "Не удалось отправить команду", Toast.LENGTH_SHORT)
                    .show()
                viewModel.clearCommandSentFlag()
            }

            null -> {}
        }
    }
    // The effect is composed only while refreshing. With its Unit key, refreshInfoData runs once
    // per pull: the effect leaves composition when isRefreshing drops, and the next pull composes
    // it again.
    if (pullToRefreshState.isRefreshing) {
        LaunchedEffect(Unit) {
            viewModel.refreshInfoData()
        }
    }

    // Runs whenever isInfoReceived changes. The indicator is ended only if a refresh is in
    // progress at that moment and the new value is true.
    LaunchedEffect(sharedUiState.isInfoReceived) {
        if (pullToRefreshState.isRefreshing && sharedUiState.isInfoReceived == true) {
            pullToRefreshState.endRefresh()
        }
    }
    // System back calls onBackClick while a connection is in progress and goes to the main screen
    // otherwise.
    BackHandler {
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            onBackClick()
        } else {
            onMainClick()
        }
    }
}

/**
 * The preview gets its view model from viewModel() with the default factory, so it renders only if
 * that factory can create BtsSharedViewModel. onBackClick and onFirmwareClick keep their no-op
 * defaults.
 */
@Preview(heightDp = 1000, showBackground = true)
@Composable
fun BtsSensorServiceViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorServiceView(
            viewModel = viewModel(),
            onSettingsClick = { },
            onMainClick = { },
        )
    }
}

/**
 * The same screen in a shorter 640 dp window, to check the layout with less vertical room.
 */
@Preview(heightDp = 640, showBackground = true)
@Composable
fun BtsSensorServiceViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorServiceView(
            viewModel = viewModel(),
            onSettingsClick = { },
            onMainClick = { },
        )
    }
}

/**
 * A device spec of 1080 by 2280 px at 440 dpi gives a scale of 440 / 160 = 2.75, so about 393 by
 * 829 dp.
 */
@Preview(
    device = "spec:width=1080px,height=2280px,dpi=440",
    showBackground = true
)
@Composable
fun BtsSensorServiceViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorServiceView(
            viewModel = viewModel(),
            onSettingsClick = { },
            onMainClick = { },
        )
    }
}

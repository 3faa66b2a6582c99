/*
 * Renders the service screen for a BGS sensor: a scrollable card of device parameters read from
 * the shared view model's UI state, command tiles for restart, password change and firmware, and
 * dialogs that pass what the user enters back to the view model. Data flows one way, from
 * viewModel.sharedUiState into the layout, while four remembered local flags decide which dialog
 * or banner is shown. Commands and the authorisation banner are gated on isPasswordConfirmed being
 * exactly true, so null counts as not authorised. Result flags in the state are tri-state; the
 * effects show a toast for true or false and then ask the view model to clear them, so the next
 * result with the same value shows again. Pull-to-refresh requests new info data and is ended when
 * isInfoReceived turns true.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.service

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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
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
import androidx.compose.runtime.rememberUpdatedState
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
import com.gardato.arnavisensorconfigurator.compose.bgs.navigationBar.BgsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ChangePasswordDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The only state held here is four remembered UI flags; every navigation action goes to the caller
 * through the lambdas, which default to no-ops. The opt-in is needed because the Material 3
 * pull-to-refresh API used here is experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BgsSensorServiceView(
    viewModel: BgsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onFirmwareClick : () -> Unit = {},
    onBackClick : () -> Unit = {}
){
    // Collected with lifecycle awareness, so updates pause while the host lifecycle is below
    // STARTED; every field read below recomposes the screen when it changes.
    val uiState by viewModel.sharedUiState.collectAsStateWithLifecycle()
    // Scope tied to this composition and cancelled when it leaves; only the banner timer effect
    // launches into it.
    val scope = rememberCoroutineScope()

    // Starts true so the authorisation banner is visible on entry; the timer effect turns it off
    // after 2000 ms and nothing sets it back to true while this composition lives.
    val isNeedAuthShow = remember { mutableStateOf(true) }
    // These three flags are the only switches for the dialogs at the bottom of the outer Box; each
    // dialog resets its own flag both on close and on confirm.
    val isShowAuthDialog = remember { mutableStateOf(false) }
    val isShowPasswordChandeDialog = remember { mutableStateOf(false) }
    val isShowRestartDialog = remember { mutableStateOf(false) }

    val context = LocalContext.current

    // Shared by the nestedScroll modifier, the indicator container and the two refresh effects;
    // its isRefreshing value is what triggers refreshInfoData.
    val pullRefreshState = rememberPullToRefreshState()

    // The outer Box lets the dialog Column, declared after the Scaffold, draw above the whole
    // screen, bars included.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ){
        Scaffold(
            topBar = {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(id = R.color.secondary))
                    .padding(top = 10.dp, bottom = 10.dp)
                ){
                    // Transparent in both enabled and disabled states and with zero padding, so
                    // only the lock icon is visible inside the 50x40 dp slot.
                    Button(
                        onClick = { /* Nothing */ },
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(0.dp)
                    ){
                        // The icon content comes from a helper given a State holder that
                        // rememberUpdatedState refreshes with uiState on every recomposition, plus
                        // the auth dialog flag; it is invoked with the Button's RowScope as
                        // receiver.
                        BgsSensorServiceViewLambda5_1_1_2(rememberUpdatedState(uiState), isShowAuthDialog)(this)
                    }

                    // Aligned in the same Box as the button, so the title stays centred on the
                    // full bar width whatever the button's size.
                    Text(
                        text = "СЕРВИСНОЕ МЕНЮ",
                        modifier = Modifier
                            .align(Alignment.Center),
                        color = Color.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                BgsSensorNavigationBarView(
                    selectedIndex = 2,
                    onMainClick = onMainClick,
                    onSettingsClick = onSettingsClick
                )
            }
        ){ innerPadding ->
            Box(modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.primary))
                .padding(
                    top = innerPadding.calculateTopPadding(),
                    bottom = innerPadding.calculateBottomPadding()
                )
                .nestedScroll(pullRefreshState.nestedScrollConnection)
            ){
                // The content column is capped at 500 dp and centred, so it does not stretch on
                // wide screens; its scroll feeds the nestedScroll connection above, so pulling
                // down at the top starts a refresh.
                Column(modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .align(Alignment.TopCenter)
                    .widthIn(max = 500.dp)
                    .padding( horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ){
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(25.dp))

                        // Parameter card: each row puts the label at the start and the value at
                        // the end, pushed apart by a weighted Spacer.
                        Column(
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(colorResource(id = R.color.primary_light))
                                .padding(15.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = "ПАРАМЕТРЫ УСТРОЙСТВА",
                                color = colorResource(id = R.color.text1)
                            )

                            Spacer(modifier = Modifier.height(20.dp))

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "MAC",
                                    color = colorResource(id = R.color.text1)
                                )

                                Spacer(modifier = Modifier.weight(1f))

                                Text(
                                    text = uiState.sensorAddress,
                                    color = colorResource(id = R.color.text1)
                                )
                            }

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Версия ПО",
                                    color = colorResource(id = R.color.text1)
                                )

                                Spacer(modifier = Modifier.weight(1f))

                                // Locale.US fixes a dot as the decimal separator and one decimal
                                // place, so 2.0 reads 2.0 on any device locale and 1.26 rounds to
                                // 1.3.
                                Text(
                                    text = String.format(
                                        Locale.US,
                                        "%.1f",
                                        uiState.sensorFwValue
                                    ),
                                    color = colorResource(id = R.color.text1)
                                )
                            }

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Время работы",
                                    color = colorResource(id = R.color.text1)
                                )

                                Spacer(modifier = Modifier.weight(1f))

                                // Seconds are turned into display text by UtilsService; the exact
                                // format is decided there.
                                Text(
                                    text = UtilsService.timeInSecToFormatString(uiState.workTime),
                                    color = colorResource(id = R.color.text1)
                                )
                            }

                            HorizontalDivider(
                                color = colorResource(id = R.color.text1),
                                modifier = Modifier
                                    .padding(vertical = 10.dp)
                                    .fillMaxWidth()
                            )

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Рестарты",
                                    color = colorResource(id = R.color.text1)
                                )

                                Spacer(modifier = Modifier.weight(1f))

                                // Counters are shown in their plain string form, with no grouping
                                // or units.
                                Text(
                                    text = "${uiState.restartsCount}",
                                    color = colorResource(id = R.color.text1)
                                )
                            }

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Соединения",
                                    color = colorResource(id = R.color.text1)
                                )

                                Spacer(modifier = Modifier.weight(1f))

                                Text(
                                    text = "${uiState.connectionsCount}",
                                    color = colorResource(id = R.color.text1)
                                )
                            }

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Авторизации",
                                    color = colorResource(id = R.color.text1)
                                )

                                Spacer(modifier = Modifier.weight(1f))

                                Text(
                                    text = "${uiState.authsCount}",
                                    color = colorResource(id = R.color.text1)
                                )
                            }

                            HorizontalDivider(
                                color = colorResource(id = R.color.text1),
                                modifier = Modifier
                                    .padding(vertical = 10.dp)
                                    .fillMaxWidth()
                            )


                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Значение датчика",
                                    color = colorResource(id = R.color.text1)
                                )

                                Spacer(modifier = Modifier.weight(1f))

                                Text(
                                    text = "${uiState.rawCounter}",
                                    color = colorResource(id = R.color.text1)
                                )
                            }

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "Ошибка",
                                    color = colorResource(id = R.color.text1)
                                )

                                Spacer(modifier = Modifier.weight(1f))

                                // Capped at 200 dp and end-aligned so a long error text wraps
                                // within that width instead of pushing the label out of the row.
                                Text(
                                    modifier = Modifier.widthIn(max = 200.dp),
                                    text = when (val value = uiState.errorValue) {
                                        // Error codes map as: 0 shows "none", 1 shows that no
                                        // measuring sensor is present, and any other code is shown
                                        // as its number, so 7 appears as 7.
                                        0 -> "нет"
                                        1 -> "нет измерительного датчика"
                                        else -> "$value"
                                    },
                                    textAlign = TextAlign.End,
                                    color = colorResource(id = R.color.text1),
                                    fontSize = 18.sp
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
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The tile is always clickable; its colour shows the gate: secondary
                            // when isPasswordConfirmed is true, text3 when it is false or null.
                            Column(
                                modifier = Modifier
                                    .width(140.dp)
                                    .height(90.dp)
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(colorResource(if (uiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3))
                                    .padding(horizontal = 5.dp, vertical = 15.dp)
                                    .clickable {
                                        // Assigns the gate result instead of toggling, so a tap
                                        // while unauthorised writes false and no dialog opens.
                                        isShowRestartDialog.value = true && uiState.isPasswordConfirmed == true
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally
                            ){
                                Image(
                                    painter = painterResource(R.drawable.command_restart),
                                    contentDescription = null
                                )

                                Spacer(modifier = Modifier.height(10.dp))

                                Text(
                                    text = "Перезагрузка",
                                )
                            }

                            Spacer(modifier = Modifier.width(10.dp))

                            Column(
                                modifier = Modifier
                                    .width(140.dp)
                                    .height(90.dp)
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(colorResource(if (uiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3))
                                    .padding(horizontal = 5.dp, vertical = 15.dp)
                                    .clickable {
                                        // Same gate as the restart tile: with isPasswordConfirmed
                                        // false or null the flag is written false and the dialog
                                        // stays closed.
                                        isShowPasswordChandeDialog.value = true && uiState.isPasswordConfirmed == true
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally
                            ){
                                Image(
                                    painter = painterResource(R.drawable.command_change_password),
                                    contentDescription = null
                                )

                                Spacer(modifier = Modifier.height(10.dp))

                                Text(
                                    text = "Смена пароля",
                                )
                            }
                        }

                        // Queried on every recomposition; the firmware tile exists only while the
                        // view model reports support.
                        if (viewModel.isDeviceFirmwareSupported()) {
                            Spacer(modifier = Modifier.height(12.dp))

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Column(
                                    modifier = Modifier
                                        .width(140.dp)
                                        .height(90.dp)
                                        .clip(MaterialTheme.shapes.medium)
                                        .background(colorResource(if (uiState.isPasswordConfirmed == true) R.color.secondary else R.color.text3))
                                        .padding(horizontal = 5.dp, vertical = 15.dp)
                                        .clickable {
                                            // Unlike the other two tiles this one opens no dialog
                                            // and navigates straight through onFirmwareClick,
                                            // again only when isPasswordConfirmed is true.
                                            if (uiState.isPasswordConfirmed == true) onFirmwareClick.invoke()
                                        },
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ){
                                    Image(
                                        modifier = Modifier.size(35.dp),
                                        painter = painterResource(R.drawable.firmware),
                                        contentDescription = null,
                                    )

                                    Spacer(modifier = Modifier.height(5.dp))

                                    Text(
                                        text = "Прошивка",
                                    )
                                }

                                // 150 dp equals one 140 dp tile plus the 10 dp gap, so this row is
                                // 290 dp wide like the two-tile row above, and the centred
                                // firmware tile lines up under the restart tile.
                                Spacer(modifier = Modifier.width(150.dp))
                            }
                        }
                    }
                }

                // The banner shows only before authorisation and only during the first 2000 ms;
                // after that it stays hidden even if the user is still unauthorised.
                if (uiState.isPasswordConfirmed != true && isNeedAuthShow.value){
                    Row(
                        modifier = Modifier
                            .widthIn(max = 500.dp)
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Opens the auth dialog unless authorisation has already succeeded by the
                        // time of the tap.
                        NeedAuthView(
                            onAuthClick = {
                                isShowAuthDialog.value = uiState.isPasswordConfirmed != true
                            }
                        )
                    }
                }
                // Placed last in the Box so the indicator draws over the content; its position and
                // visibility come entirely from pullRefreshState.
                PullToRefreshContainer(
                    modifier = Modifier
                        .align(Alignment.TopCenter),
                    state = pullRefreshState,
                    containerColor = colorResource(R.color.secondary)
                )
            }
        }

        // Each dialog is composed only while its flag is true; confirming always closes the dialog
        // before the view model is called.
        Column {
            if (isShowAuthDialog.value){
                // The value entered in the dialog goes unchanged to viewModel.auth; the toast for
                // the result comes from the passwordConfirmedPopupStatus effect below.
                AuthDialogView(
                    onCloseEvent = {
                        isShowAuthDialog.value = false
                    },
                    onConfirmEvent = {
                        isShowAuthDialog.value = false
                        viewModel.auth(it)
                    }
                )
            }

            if (isShowRestartDialog.value){
                // Confirming closes the dialog first and then sends the restart through the view
                // model.
                ConfirmDialogView(
                    onCloseEvent = {
                        isShowRestartDialog.value = false
                    },
                    onConfirmEvent = {
                        isShowRestartDialog.value = false
                        viewModel.restartCommand()
                    }
                )
            }

            if (isShowPasswordChandeDialog.value){
                // The new password from the dialog is passed to changePassword after the dialog is
                // closed.
                ChangePasswordDialogView(
                    onCloseEvent = {
                        isShowPasswordChandeDialog.value = false
                    },
                    onConfirmEvent = {
                        isShowPasswordChandeDialog.value = false
                        viewModel.changePassword(it)
                    }
                )
            }
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition, and the condition
    // reads the state from that first pass. The delay runs in the composable's scope, so leaving
    // the screen within 2000 ms cancels it before the flag is cleared.
    LaunchedEffect(Unit) {
        if (uiState.isPasswordConfirmed != true && isNeedAuthShow.value) {
            scope.launch {
                delay(2000)
                isNeedAuthShow.value = false
            }
        }
    }

    // Tri-state result: true and false each show one toast and then reset the status through the
    // view model, so the key goes back to null; a later result with the same value changes the key
    // again and re-runs this effect, while null means nothing is pending.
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
            null -> Unit
        }
    }

    // After a successful save the toast is shown, then confirmLastPassword is called, then the
    // flag is cleared; a failed save only shows its toast and clears the flag.
    LaunchedEffect(uiState.isSettingsUpdated) {
        when (uiState.isSettingsUpdated) {
            true -> {
                Toast.makeText(context, "Настройки сохранены", Toast.LENGTH_SHORT).show()
                viewModel.confirmLastPassword()
                viewModel.clearSettingsUpdatedFlag()
            }
            false -> {
                Toast.makeText(context, "Не удалось сохранить настройки", Toast.LENGTH_SHORT).show()
                viewModel.clearSettingsUpdatedFlag()
            }
            null -> Unit
        }
    }

    // Same show-then-clear pattern for command results, so two commands in a row each get their
    // own toast.
    LaunchedEffect(uiState.isCommandSent) {
        when (uiState.isCommandSent) {
            true -> {
                Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }
            false -> {
                Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }
            null -> Unit
        }
    }

    // This effect exists only while isRefreshing is true: each pull brings it into composition and
    // refreshInfoData runs once, and it leaves composition when refreshing ends, so the next pull
    // runs it again.
    if (pullRefreshState.isRefreshing) {
        LaunchedEffect(Unit) {
            viewModel.refreshInfoData()
        }
    }

    // Restarts only when isInfoReceived changes value; it ends the indicator when that change
    // lands on true while a refresh is running.
    LaunchedEffect(uiState.isInfoReceived) {
        if (pullRefreshState.isRefreshing && uiState.isInfoReceived == true) {
            pullRefreshState.endRefresh()
        }
    }

    // Registered with enabled set to false, so as written the system back press is not routed to
    // this block. Inside, the CONNECTING state goes to onBackClick and every other state goes to
    // onMainClick.
    BackHandler(false) {
        if(uiState.connectionState == BleDeviceConnectionState.CONNECTING)
            onBackClick.invoke()
        else
            onMainClick.invoke()
    }
}

/**
 * The three previews render the same content inside the app theme at 400x600, 320x480 and 600x900
 * dp.
 */
@Preview(showBackground = true, widthDp = 400, heightDp = 600)
@Composable
fun BgsSensorServiceViewPreview() {
    ArnaviSensorConfiguratorTheme {
        lambda1()
    }
}

/**
 * At 320 dp, the 15 dp padding on each side leaves exactly 290 dp, the width of a two-tile command
 * row.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 480, name = "Small")
@Composable
fun BgsSensorServiceViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        lambda2()
    }
}

/**
 * At 600 dp the 500 dp cap on the content column applies, leaving 50 dp of margin on each side.
 */
@Preview(showBackground = true, widthDp = 600, heightDp = 900, name = "Big")
@Composable
fun BgsSensorServiceViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        lambda3()
    }
}

/*
 * Renders a service screen for a BLS sensor from the shared view model's UI state: a read-only
 * card of device, usage and data values, command tiles for restart, password change and (when
 * supported) firmware, and a bottom banner that asks for authorization. Data flows one way, from
 * sharedUiState into the layout, and user actions flow back through dialogs that call
 * viewModel.auth, restartCommand and changePassword. Local MutableState flags decide which dialog
 * is open, and each dialog sets its own flag back to false before calling the view model. Result
 * flags in the UI state drive Toast effects that show a message and then call the matching clear
 * method. Pull-to-refresh calls refreshInfoData and ends once isInfoReceived becomes true.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.service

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
import androidx.compose.runtime.MutableState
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
import com.gardato.arnavisensorconfigurator.compose.bls.navigationBar.BlsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.AuthDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ChangePasswordDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.needAuth.NeedAuthView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The screen takes all data from viewModel and leaves navigation to the caller through the five
 * callbacks, each a no-op by default. onBackClick is used only for the back gesture while
 * connecting and from the connection overlay. onFirmwareClick is used only by the firmware tile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BlsSensorServiceView(
    viewModel: BlsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onTableClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
    onFirmwareClick: () -> Unit = {}
){

    // Collection pauses while the lifecycle is below STARTED. Every read of sharedUiState.value
    // below subscribes this composable, so any field change in the UI state recomposes the whole
    // screen.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()

    // The scope is tied to this composable's place in composition. Work launched in it is
    // cancelled when the screen leaves. Here it is used only by the first LaunchedEffect.
    val coroutineScope = rememberCoroutineScope()

    // Starts true. The bottom auth banner shows only while this is true and the password is not
    // confirmed. hideNeedAuthAfterDelay, launched from the first effect below, is the only code here that
    // receives this flag.
    val isNeedAuthShow : MutableState<Boolean> = remember { mutableStateOf(true) }

    // Each of these three flags opens one dialog at the bottom of the outer Box. The flags are
    // handed to the click-handler builders for the tiles and the banner, and each dialog sets its
    // flag back to false on dismiss or confirm.
    val isShowAuthDialog : MutableState<Boolean> = remember { mutableStateOf(false) }
    val isShowPasswordChangeDialog : MutableState<Boolean> = remember { mutableStateOf(false) }
    val isShowRestartDialog : MutableState<Boolean> = remember { mutableStateOf(false) }

    // Used only as the Context for the Toast messages in the result effects below.
    val context = LocalContext.current

    // One state object is shared by the nestedScroll modifier, the PullToRefreshContainer and two
    // effects: one starts a refresh while isRefreshing is true, and the other calls endRefresh
    // when info arrives.
    val pullRefreshState = rememberPullToRefreshState()

    // The outer Box stacks layers in declaration order: first the scaffold, then any open dialog,
    // then the connection overlay. The overlay is declared last, so it draws above the scaffold
    // content.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(horizontal = 0.dp, vertical = 10.dp),
                ){
                    // A transparent 50x40 dp button at the start of the top bar. Its content is
                    // LockIconContent, which receives the UI state and the auth-dialog flag.
                    Button(
                        contentPadding = PaddingValues(0.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        ),
                        onClick = EmptyAction1,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp)
                    ) {
                        // Both the state holder and the flag are passed through, not their current
                        // values, so the content can read them and write the flag itself.
                        LockIconContent(sharedUiState, isShowAuthDialog);
                    }
                    Text(
                        "СЕРВИСНОЕ МЕНЮ",
                        color = Color.Black,
                        fontSize = 18.sp,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            },
            bottomBar = {
                BlsSensorNavigationBarView(3, {}, onMainClick, onSettingsClick, {}, onTableClick)
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(start = 0.dp, top = innerPadding.calculateTopPadding(), end = 0.dp, bottom = innerPadding.calculateBottomPadding())
                    .nestedScroll(pullRefreshState.nestedScrollConnection)
            ) {
                // On wide screens, widthIn(max = 500.dp) with TopCenter alignment keeps the
                // content in a centred column no wider than 500 dp. The column scrolls vertically,
                // and together with the parent's nestedScroll a pull down at the top reaches the
                // refresh state.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp)
                ){
                    Column (
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Spacer(modifier = Modifier.height(25.dp))
                        // Основные параметры
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(15.dp)
                        ) {
                            Text(
                                "ПАРАМЕТРЫ УСТРОЙСТВА",
                                color = colorResource(R.color.text1)
                            )
                            Spacer(modifier = Modifier.height(20.dp))
                            // Параметры устройства
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("MAC",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(sharedUiState.value.sensorAddress,
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("Версия ПО",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // Locale.US forces a dot as the decimal separator whatever the
                                // device locale, and %.1f keeps one fractional digit. For example,
                                // 3.14 is shown as "3.1" and 2.0 as "2.0".
                                Text(String.format(Locale.US, "%.1f", sharedUiState.value.sensorFwValue),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("Время работы",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // The raw workTime value is passed to
                                // UtilsService.timeInSecToFormatString, and the returned string is
                                // shown unchanged.
                                Text(UtilsService.timeInSecToFormatString(sharedUiState.value.workTime),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            HorizontalDivider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 0.dp, vertical = 10.dp),
                                color = colorResource(R.color.text1)
                            )
                            // Параметры использования
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("Рестарты",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // Each counter row shows the raw value through toString with no
                                // formatting or unit.
                                Text(sharedUiState.value.restartsCount.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("Соединения",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(sharedUiState.value.connectionsCount.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("Авторизации",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(sharedUiState.value.authsCount.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            HorizontalDivider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 0.dp, vertical = 10.dp),
                                color = colorResource(R.color.text1)
                            )
                            // Параметры данных
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    "Счетчик",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    sharedUiState.value.counterValue.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    "Периоды",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    sharedUiState.value.periodsValue.toString(),
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("Ошибка",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // Codes 0 through 4 map to fixed Russian messages, with 0 meaning
                                // no error. Any other code falls through to its number, so an
                                // errorValue of 7 is shown as "7". The text is capped at 200 dp
                                // and right-aligned, so long messages wrap under the value column.
                                Text(
                                    when(sharedUiState.value.errorValue){
                                        0 -> "нет"
                                        1 -> "замыкание измерительной трубки/вода в баке"
                                        2 -> "неисправна измерительная часть датчика"
                                        3 -> "замените элемент питания"
                                        4 -> "неисправен термодатчик и датчик движения"
                                        else -> sharedUiState.value.errorValue.toString()
                                    },
                                    modifier = Modifier
                                        .widthIn(max = 200.dp),
                                    color = colorResource(R.color.text1),
                                    textAlign = TextAlign.End,
                                    lineHeight = 18.sp
                                )
                            }
                        }
                        // КОМАНДЫ
                        Spacer(modifier = Modifier.height(25.dp))
                        Text("КОМАНДЫ",
                            color = colorResource(R.color.text1),
                            fontSize = 18.sp
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        // Each tile's background is chosen with isPasswordConfirmed == true. A
                        // false or null value both give the text3 colour, and only true gives
                        // secondary. The colour changes, but the tile stays clickable either way;
                        // what the click does is decided by the handler passed to clickable.
                        Row(
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Перезагрузка
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(colorResource(if(sharedUiState.value.isPasswordConfirmed == true) R.color.secondary else R.color.text3))
                                    .padding(horizontal = 15.dp, vertical = 15.dp)
                                    .clickable(onClick = ShowRestartDialogIfConfirmed(isShowRestartDialog, sharedUiState))
                            ) {
                                // Decorative icon, so contentDescription is null and accessibility
                                // services read only the text below it.
                                Image(
                                    painter = painterResource(R.drawable.command_restart),
                                    contentDescription = null
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                Text("Перезагрузка")
                            }
                            // РАзделительный отступ
                            Spacer(modifier = Modifier.width(10.dp))
                            // Cмена пароля
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier
                                    .clip(MaterialTheme.shapes.medium)
                                    .background(colorResource(if(sharedUiState.value.isPasswordConfirmed == true) R.color.secondary else R.color.text3))
                                    .padding(horizontal = 15.dp, vertical = 15.dp)
                                    .clickable(onClick = ShowPasswordChangeDialogIfConfirmed(isShowPasswordChangeDialog, sharedUiState))
                            ) {
                                // The password-change tile gets its click handler from
                                // ShowPasswordChangeDialogIfConfirmed, built from this tile's
                                // dialog flag and the UI state.
                                Image(
                                    painter = painterResource(R.drawable.command_change_password),
                                    contentDescription = null
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                Text("Смена пароля")
                            }
                        }

                        // Прошивка
                        if(viewModel.isDeviceFirmwareSupported()){
                            // This block is composed only while
                            // viewModel.isDeviceFirmwareSupported() returns true. The call is made
                            // on each recomposition of this content.
                            Spacer(modifier = Modifier.height(12.dp))
                            Row(
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The firmware tile has a fixed 140x90 dp size, unlike the
                                // content-sized command tiles above. Its click handler comes from
                                // FirmwareClickIfConfirmed, built from onFirmwareClick and the UI
                                // state.
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    modifier = Modifier
                                        .width(140.dp)
                                        .height(90.dp)
                                        .clip(MaterialTheme.shapes.medium)
                                        .background(colorResource(if(sharedUiState.value.isPasswordConfirmed == true) R.color.secondary else R.color.text3))
                                        .padding(horizontal = 5.dp, vertical = 15.dp)
                                        .clickable(onClick = FirmwareClickIfConfirmed(onFirmwareClick, sharedUiState))
                                ) {
                                    Image(
                                        modifier = Modifier
                                            .size(35.dp),
                                        painter = painterResource(R.drawable.firmware),
                                        contentDescription = null
                                    )
                                    Spacer(modifier = Modifier.height(5.dp))
                                    Text("Прошивка")
                                }
                                // РАзделительный отступ
                                Spacer(modifier = Modifier.width(10.dp + 140.dp))
                            }
                        }
                    }

                }
                // The banner needs two conditions: the password is not confirmed (false or null
                // both count), and isNeedAuthShow is still true. Once the delayed hide clears the
                // flag, the banner stays hidden for the rest of this composition even if
                // confirmation is later lost.
                if(sharedUiState.value.isPasswordConfirmed != true && isNeedAuthShow.value){
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .widthIn(max = 500.dp)
                            .padding(bottom = 20.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The banner's action comes from ShowAuthDialogIfUnconfirmed2, built from
                        // the auth-dialog flag and the UI state.
                        NeedAuthView(ShowAuthDialogIfUnconfirmed2(isShowAuthDialog, sharedUiState));
                    }
                }
                // Declared after the content in the same Box, so the refresh indicator draws over
                // the top of the scrolling column.
                PullToRefreshContainer(
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    containerColor = colorResource(R.color.secondary)
                )
            }
        }

        // Диалоги
        if(isShowAuthDialog.value)
            // The first lambda handles dismissal. The second closes the dialog before calling
            // viewModel.auth, so the dialog is gone by the time the result Toast appears.
            AuthDialogView({isShowAuthDialog.value = false}) { password ->
                isShowAuthDialog.value = false; viewModel.auth(password);
            }

        if(isShowRestartDialog.value)
            // On confirm, the restart flag is cleared first and then restartCommand is sent. The
            // "command sent" Toast effect reports the outcome.
            ConfirmDialogView({isShowRestartDialog.value = false},
                { isShowRestartDialog.value = false; viewModel.restartCommand(); })

        if(isShowPasswordChangeDialog.value)
            // The new password from the dialog goes straight to viewModel.changePassword once the
            // dialog flag is cleared.
            ChangePasswordDialogView({isShowPasswordChangeDialog.value = false})
            { password -> isShowPasswordChangeDialog.value = false; viewModel.changePassword(password); }

        // Экран подключения
        if(sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING)
            // Shown only while connectionState is CONNECTING, with isSecondStep taken from
            // isRequestServices. Its back action goes to onBackClick, the same as the system back
            // gesture in this state.
            DeviceConnectionView(isSecondStep = sharedUiState.value.isRequestServices, { onBackClick() });
    }

    /**
     * Проверка необходимости авторизации
     */
    LaunchedEffect(Unit){
        // The condition is checked once, because the Unit key runs this effect only on first
        // composition. If the password is already confirmed at that moment, the flag is never
        // cleared, but the banner stays hidden anyway.
        if(sharedUiState.value.isPasswordConfirmed != true && isNeedAuthShow.value)
        {
            // The hide runs in rememberCoroutineScope, not the effect's own scope. Both scopes end
            // when the screen leaves composition, so a pending delay is cancelled along with the
            // screen.
            coroutineScope.launch {
                hideNeedAuthAfterDelay(isNeedAuthShow)
            }
        }
    }

    /**
     * Всплывающее сообщение о результате авторизации
     */
    LaunchedEffect(sharedUiState.value.passwordConfirmedPopupStatus) {
        // passwordConfirmedPopupStatus works as three states: true shows a success Toast, false
        // shows a wrong-password Toast, and any other value shows nothing. After a Toast, the
        // clear call changes the key, so this effect restarts and falls through both branches.
        if(sharedUiState.value.passwordConfirmedPopupStatus == true){
            Toast.makeText(context, "Успешная авторизация", Toast.LENGTH_SHORT).show();
            viewModel.clearPasswordConfirmedPopupStatus();
        } else if(sharedUiState.value.passwordConfirmedPopupStatus == false){
            Toast.makeText(context, "Неверный пароль", Toast.LENGTH_SHORT).show();
            viewModel.clearPasswordConfirmedPopupStatus();
        }
    }

    /**
     * Сообщение при сохранении настроек
     */
    LaunchedEffect(sharedUiState.value.isSettingsUpdated) {
        // A successful save also calls confirmLastPassword before clearing the flag. A failed save
        // only shows the error Toast and clears the flag.
        if(sharedUiState.value.isSettingsUpdated == true){
            Toast.makeText(context, "Настройки сохранены", Toast.LENGTH_SHORT).show();
            viewModel.confirmLastPassword();
            // Сброс состояния
            viewModel.clearSettingsUpdatedFlag();
        } else if(sharedUiState.value.isSettingsUpdated == false){
            Toast.makeText(context, "Не удалось сохранить настройки", Toast.LENGTH_SHORT).show();
            // Сброс состояния
            viewModel.clearSettingsUpdatedFlag();
        }
    }

    /**
     * Сообщение при отправке команды
     */
    LaunchedEffect(sharedUiState.value.isCommandSent) {
        // Same three-state pattern for commands: true and false each show one Toast and then clear
        // the flag so the next send can trigger the effect again. This effect reports the restart
        // command.
        if(sharedUiState.value.isCommandSent == true){
            Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show();
            // Сброс состояния
            viewModel.clearCommandSentFlag();
        } else if(sharedUiState.value.isCommandSent == false){
            Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT).show();
            // Сброс состояния
            viewModel.clearCommandSentFlag();
        }
    }

    /**
     * Обработка обновления информации
     */
    if(pullRefreshState.isRefreshing){
        // Entering this if-branch puts the effect into composition, so refreshInfoData runs once
        // for each pull. When isRefreshing drops, the effect leaves composition, and the next pull
        // adds it back and runs it again.
        LaunchedEffect(Unit) {
            viewModel.refreshInfoData();
        }
    }

    /**
     * Обработка получения информации
     */
    LaunchedEffect(sharedUiState.value.isInfoReceived) {
        // The refresh is ended only when isInfoReceived changes while a refresh is in progress. If
        // the value is already true when the pull starts, the key does not change and this effect
        // does not run.
        if(pullRefreshState.isRefreshing &&
            sharedUiState.value.isInfoReceived == true
        ){
            pullRefreshState.endRefresh();
        }
    }

    /**
     * Обработка нажатия возврат в приложении
     */
    BackHandler {
        // Back navigation is always handled here, so the system default never runs on this screen.
        // While connecting, back goes to onBackClick; in any other connection state it goes to
        // onMainClick.
        if(sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING){
            onBackClick();
        } else
            // Переход на главный
            onMainClick();
    }
}

/**
* Preview
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 640)
@Preview(showBackground = true, widthDp = 360, heightDp = 640, locale = "AR-ar", name = "AR")
@Composable
internal fun BlsSensorServiceViewSmallPreview(){
    // Two previews at 360x640 dp: one in the default locale and one with locale AR-ar. Both render
    // ComposableSingletonsBlsSensorServiceViewKt.lambda_2 inside the app theme.
    ArnaviSensorConfiguratorTheme {
        ComposableSingletonsBlsSensorServiceViewKt.lambda_2();
    }
}

/**
 * Same 360x640 dp frame with fontScale 1.3, to check how the rows and tiles cope with larger text.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 640, fontScale = 1.3f)
@Composable
internal fun BlsSensorServiceViewBigPreview(){
    ArnaviSensorConfiguratorTheme {
        ComposableSingletonsBlsSensorServiceViewKt.lambda_3();
    }
}

/**
 * Renders ComposableSingletonsBlsSensorServiceViewKt.lambda_1 in the app theme, in the default
 * locale and in AR-ar, at 360x640 dp.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 640)
@Preview(showBackground = true, widthDp = 360, heightDp = 640, locale = "AR-ar", name = "AR")
@Composable
internal fun BlsSensorServiceViewPreview(){
    ArnaviSensorConfiguratorTheme {
        ComposableSingletonsBlsSensorServiceViewKt.lambda_1();
    }
}

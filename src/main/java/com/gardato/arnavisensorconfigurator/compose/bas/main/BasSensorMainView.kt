/*
 * Draws the live-data screen for a connected sensor from the state that BasSharedViewModel exposes
 * as sharedUiState. A root Box holds a Scaffold with a back/title top bar, a navigation bottom
 * bar, and a scrolling body. The body shows a connection badge, a sensor illustration chosen by
 * detectionModeValue, a column of telemetry rows, and a calibration button next to an angle or
 * revolutions readout. The connecting, welcome and manual-guide overlays are composed after the
 * Scaffold, so they draw on top of it. LaunchedEffect coroutines at the end run the periodic info
 * refresh, step the animation counters, show toasts for connection errors and command results, and
 * carry out scroll requests from the manual overlay. The layout callbacks and the manual overlay
 * share the remembered manualElements map.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bas.mainManual.BasSensorMainManualView
import com.gardato.arnavisensorconfigurator.compose.bas.navigationBar.BasSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.bas.welcome.BasSensorWelcomeView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.extension.ResponsiveTextView
import com.gardato.arnavisensorconfigurator.data.BasManualType
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.service.AppInfoService
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import kotlinx.coroutines.delay
import java.util.Locale
import java.util.concurrent.CancellationException
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * Every callback defaults to a no-op. onBackClick is reached from the top-bar button, the
 * connecting overlay, the welcome view and the connection-error effect. onSettingsClick and
 * onServiceClick go to the navigation bar, and the manual overlay also calls onSettingsClick.
 * showStoreModeWarning is handed only to CalibrationButtonClick.
 */
@Composable
fun BasSensorMainView(
    viewModel: BasSharedViewModel,
    onBackClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    showStoreModeWarning: () -> Unit = {},
) {

    // UI state
    val sharedUiStateHolder = viewModel.sharedUiState.collectAsStateWithLifecycle()
    // Because of the by delegation, every read of sharedUiState, including reads inside the
    // LaunchedEffect loops below, fetches the holder's current value. A running loop therefore
    // sees new values without being restarted. The raw holder, not this snapshot, is what the
    // layout callbacks and click actions receive.
    val sharedUiState by sharedUiStateHolder
    // This context is used to look up the clipboard service, to show every toast in the effects
    // below, and it is handed to CopyMacAddressAction.
    val context = LocalContext.current
    // The body column scrolls with this state. The scroll effects at the end read it too: they
    // scroll to 0 for the top and to maxValue for the bottom.
    val scrollState = rememberScrollState()
    // Only the manual overlay's callbacks set these request flags to true. Each matching effect
    // animates the scroll and then sets its flag back to false. While either flag is true, the
    // manual view receives isScrolling = true.
    val scrollToDown = remember { mutableStateOf(false) }
    val scrollToUp = remember { mutableStateOf(false) }

    // Объект действия с буфером обмена
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    // Анимации
    var rotationStep by remember { mutableIntStateOf(0) }
    // rotationStep holds degrees but is animated as Dp so that animateDpAsState can smooth each
    // jump. For example, a step from 30 to 60 animates through the values in between. The raw
    // value is later passed to rotate as degrees.
    val rotationValue by animateDpAsState(
        targetValue = rotationStep.dp,
        label = ""
    )
    // The sensor image is turned by the negated angle. For example, angleValue 45 animates toward
    // -45, and rotate(-45) turns the image 45 degrees counter-clockwise. This value is applied
    // only outside modes 4, 5 and 32.
    val rotationSensorValue by animateDpAsState(
        targetValue = (0 - sharedUiState.angleValue).dp,
        label = ""
    )
    // vibrationStep counts how many pairs of vibration lines are drawn, from 0 to 4. It is
    // advanced by the vibration effect near the end of the function.
    var vibrationStep by remember { mutableIntStateOf(0) }
    // moveStep picks between the two offsets of the move image. The move effect toggles it between
    // 0 and 1.
    var moveStep by remember { mutableIntStateOf(0) }

    // Состояние руководства по датчику
    val isDontShowManualSensor = remember { viewModel.isDontShowManualSensor() }
    // This is a plain map, not snapshot state, so writes from the onGloballyPositioned callbacks
    // do not trigger recomposition. The isNotEmpty checks below see whatever the map held when
    // composition last ran. The mode effect removes the "bottomBar" key, and the manual overlay
    // receives a list copy of the map.
    val manualElements = remember { mutableMapOf<String, TrainingModeElement>() }

    // Создаём корневой элемент окна
    Box (
        modifier = Modifier.fillMaxSize(),
    ) {

        // Создаём основную структуру экрана
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp),
                ) {

                    // The back button has a transparent container and zero content padding, so
                    // only the icon shows inside its 50 by 40 dp touch area. It is aligned to the
                    // left edge of the top bar.
                    Button(
                        onClick = { onBackClick() },
                        modifier = Modifier
                            .align(alignment = Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(0.dp),
                        content = {
                            Icon(
                                painter = painterResource(R.drawable.icon_back),
                                contentDescription = "Back",
                                tint = Color.Black,
                            )
                        }
                    )

                    // The title is aligned to the centre of the same Box, independently of the
                    // button, so it stays centred on the full width and is not pushed aside by the
                    // button.
                    Text(
                        modifier = Modifier.align(alignment = Alignment.Center),
                        text = "ТЕКУЩИЕ ДАННЫЕ",
                        color = Color.Black,
                        fontSize = 18.sp
                    )

                }
            },
            bottomBar = {
                Row(
                    modifier = Modifier.onGloballyPositioned(BasSensorMainViewBottomBarLambda(manualElements, sharedUiStateHolder))
                ) {
                    // The navigation bar is wrapped in a Row so that the bottomBar callback can
                    // observe its position. The first argument is passed as 0, and the settings
                    // and service callbacks go straight through.
                    BasSensorNavigationBarView(
                        0,
                        onSettingsClick = onSettingsClick,
                        onServiceClick = onServiceClick
                    )
                }
            }
        ) { innerPadding ->

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding()
                    ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The inner column scrolls vertically, is at most 500 dp wide, and is centred by
                // the outer column's horizontal alignment. It holds the badge, the illustration,
                // the telemetry column and the bottom button row.
                Column(
                    modifier = Modifier
                        .verticalScroll(scrollState)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(25.dp))

                    // The badge's text and colour come from two when expressions that match the
                    // same states. Any state other than CONNECTED or STORE_MODE, including
                    // CONNECTING and CONNECTION_ERROR, shows the blue label. The background is
                    // applied before the padding, so the colour also fills the 15 by 10 dp
                    // padding.
                    Text(
                        text = when (sharedUiState.connectionState) {
                            BleDeviceConnectionState.CONNECTED -> "ПОДКЛЮЧЕНО"
                            BleDeviceConnectionState.STORE_MODE -> "РЕЖИМ СКЛАД"
                            else -> "ПОДКЛЮЧЕНИЕ"
                        },
                        modifier = Modifier
                            .clip(shape = RoundedCornerShape(3.dp))
                            .background(
                                color = when (sharedUiState.connectionState) {
                                    BleDeviceConnectionState.CONNECTED -> colorResource(id = R.color.green)
                                    BleDeviceConnectionState.STORE_MODE -> Color.Red
                                    else -> Color.Blue
                                }
                            )
                            .padding(horizontal = 15.dp, vertical = 10.dp)
                            .onGloballyPositioned(BasSensorMainViewConnectionStateLambda(manualElements, sharedUiStateHolder)),
                        color = colorResource(id = R.color.text1),
                        fontSize = 18.sp,
                    )

                    Spacer(modifier = Modifier.height(35.dp))

                    // The weighted spacers on the left and in the middle split the free width
                    // evenly. This keeps the 140 dp illustration box and the telemetry column
                    // spread apart on wide screens.
                    Row {
                        Spacer(modifier = Modifier.weight(1f))
                        // heightIn is applied before fillMaxHeight, so the box fills the height it
                        // is allowed but stays between 300 and 500 dp, whatever space the
                        // scrolling parent offers.
                        Box(
                            modifier = Modifier
                                .heightIn(min = 300.dp, max = 500.dp)
                                .fillMaxHeight()
                                .width(140.dp)
                        ) {
                            // Mode 32 gets a layered illustration of vibration lines and movement.
                            // Every other mode value, including -1 and 0, takes the rotating-image
                            // branch below.
                            if (sharedUiState.detectionModeValue == 32) {
                                // Images composed later draw over earlier ones. The vibration
                                // lines come first, then the move image, then the 120 dp bms
                                // image, which therefore sits on top.
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .width(140.dp)
                                        .onGloballyPositioned(BasSensorMainViewSensorImageLambda(manualElements, sharedUiStateHolder))
                                ) {
                                    // The vibration pairs are nested. Step 1 shows only the pair
                                    // 24 dp in from the edges, with 40% alpha and the strongest
                                    // blur. Each further step adds a pair closer to the edges, so
                                    // step 4 shows all four pairs, the last one sharp, 9 dp wide
                                    // and flush with the box edges.
                                    if (vibrationStep >= 4) {
                                        Image(
                                            painter = painterResource(R.drawable.bms_vibration_line),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(9.dp)
                                                .align(Alignment.CenterStart)
                                        )
                                        Image(
                                            painter = painterResource(R.drawable.bms_vibration_line),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(9.dp)
                                                .align(Alignment.CenterEnd)
                                        )
                                    }

                                    // This is the third pair: 8 dp from each edge, 80% alpha and a
                                    // light 0.2 dp blur, drawn at steps 3 and 4.
                                    if (vibrationStep >= 3) {
                                        Image(
                                            painter = painterResource(R.drawable.bms_vibration_line),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(8.dp)
                                                .offset(x = 8.dp)
                                                .blur(0.2.dp)
                                                .alpha(0.8f)
                                                .align(Alignment.CenterStart)
                                        )
                                        Image(
                                            painter = painterResource(R.drawable.bms_vibration_line),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(8.dp)
                                                .offset(x = (-8).dp)
                                                .blur(0.2.dp)
                                                .alpha(0.8f)
                                                .align(Alignment.CenterEnd)
                                        )
                                    }

                                    // This is the second pair: 16 dp in from each edge, 60% alpha
                                    // and a 0.5 dp blur, drawn from step 2 onward.
                                    if (vibrationStep >= 2) {
                                        Image(
                                            painter = painterResource(R.drawable.bms_vibration_line),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(7.dp)
                                                .offset(x = 16.dp)
                                                .blur(0.5.dp)
                                                .alpha(0.6f)
                                                .align(Alignment.CenterStart)
                                        )
                                        Image(
                                            painter = painterResource(R.drawable.bms_vibration_line),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(7.dp)
                                                .offset(x = (-16).dp)
                                                .blur(0.5.dp)
                                                .alpha(0.6f)
                                                .align(Alignment.CenterEnd)
                                        )
                                    }

                                    // This is the first pair, the innermost and faintest. It is
                                    // drawn at every step except 0, so a box with state 2 shows at
                                    // least these lines once the animation has begun.
                                    if (vibrationStep >= 1) {
                                        Image(
                                            painter = painterResource(R.drawable.bms_vibration_line),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(6.dp)
                                                .offset(x = 24.dp)
                                                .blur(1.dp)
                                                .alpha(0.4f)
                                                .align(Alignment.CenterStart)
                                        )
                                        Image(
                                            painter = painterResource(R.drawable.bms_vibration_line),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(6.dp)
                                                .offset(x = (-24).dp)
                                                .blur(1.dp)
                                                .alpha(0.4f)
                                                .align(Alignment.CenterEnd)
                                        )
                                    }

                                    // The move image is drawn only while stateValue is 1. The move
                                    // effect toggles moveStep once a second for that state.
                                    if (sharedUiState.stateValue == 1) {
                                        val moveModifier = Modifier
                                            .size(135.dp)
                                            .align(Alignment.Center)
                                        Image(
                                            painter = painterResource(R.drawable.bms_move),
                                            contentDescription = null,
                                            modifier = when (moveStep) {
                                                // Each toggle moves the image between an offset of
                                                // (3, 0) and (15, -5), a shift of 12 dp right and 5
                                                // dp up. The else branch leaves the image unshifted
                                                // for any other step value.
                                                0 -> moveModifier.offset(x = 3.dp, y = 0.dp)
                                                1 -> moveModifier.offset(x = 15.dp, y = (-5).dp)
                                                else -> moveModifier
                                            }
                                        )
                                    }

                                    // The sensor image is drawn last, so it covers the middle of
                                    // the vibration lines and the move image.
                                    Image(
                                        painter = painterResource(R.drawable.bms),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(120.dp)
                                            .align(Alignment.Center)
                                    )
                                }
                            } else {
                                // In this branch the content is aligned to TopCenter inside its
                                // Box, so the arrows image and the sensor image share a top edge.
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .onGloballyPositioned(BasSensorMainViewSensorImageLambda(manualElements, sharedUiStateHolder)),
                                    contentAlignment = Alignment.TopCenter
                                ) {
                                    val detectionModeValue = sharedUiState.detectionModeValue

                                    // Mode 4 uses the top-view drawable and every other mode uses
                                    // the side view.
                                    Image(
                                        painter = painterResource(
                                            if (detectionModeValue == 4) R.drawable.bas_top else R.drawable.bas
                                        ),
                                        contentDescription = null,
                                        modifier = (
                                            if (detectionModeValue != 4 && detectionModeValue != 5) {
                                                // Outside modes 4 and 5 the image is turned by
                                                // rotationSensorValue and ends up 120 dp, because
                                                // the trailing size applies here.
                                                Modifier.rotate(rotationSensorValue.value)
                                            } else {
                                                // In modes 4 and 5 the first size(100) is the outer
                                                // constraint, so the trailing size(120) is limited
                                                // to 100 dp. The image is drawn at 100 dp and
                                                // shifted 18 dp down.
                                                Modifier
                                                    .size(100.dp)
                                                    .offset(y = 18.dp)
                                            }
                                        ).size(120.dp)
                                    )

                                    // The arrows are drawn only in the rotation modes 4 and 5.
                                    // They are 140 dp, larger than the sensor image they surround.
                                    // stateValue 0, 1 and 2 pick the rest, right and left arrows.
                                    // Any other value shows the circle drawable.
                                    if (detectionModeValue == 4 || detectionModeValue == 5) {
                                        val stateValue = sharedUiState.stateValue
                                        val arrowsModifier = Modifier.size(140.dp)
                                        Image(
                                            painter = painterResource(
                                                when (stateValue) {
                                                    0 -> R.drawable.bas_arrows_rest
                                                    1 -> R.drawable.bas_arrows_right
                                                    2 -> R.drawable.bas_arrows_left
                                                    else -> R.drawable.circle
                                                }
                                            ),
                                            contentDescription = null,
                                            modifier = if (stateValue == 1 || stateValue == 2) {
                                                // Only the turning states spin the arrows, by the
                                                // animated rotationValue. The mode effect adds 30
                                                // degrees a second for state 1 and subtracts 30 for
                                                // state 2, so the arrows turn clockwise or
                                                // counter-clockwise.
                                                arrowsModifier.rotate(rotationValue.value)
                                            } else {
                                                arrowsModifier
                                            }
                                        )
                                    }
                                }
                            }
                        }

                        // The fixed 5 dp spacer keeps a minimum gap between the illustration and
                        // the telemetry column when the weighted spacer has no room left.
                        Spacer(modifier = Modifier.width(5.dp))
                        Spacer(modifier = Modifier.weight(1f))

                        // The column is capped at 220 dp wide and 500 dp high. Its telemetry rows
                        // share that height by weight: four rows have weight 1 and two have weight
                        // 1.1, with 5 dp spacers between them.
                        Column(
                            modifier = Modifier
                                .widthIn(max = 220.dp)
                                .heightIn(max = 500.dp)
                        ) {
                            // The MAC row takes the full column width. The weighted spacers on
                            // both sides of the copy icon centre the icon in the space left after
                            // the address text.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .onGloballyPositioned(BasSensorMainViewSensorAddressLambda(manualElements, sharedUiStateHolder)),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column {
                                    Text(
                                        text = "MAC АДРЕС:",
                                        color = colorResource(id = R.color.text1),
                                        fontSize = 17.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Text(
                                        text = sharedUiState.sensorAddress,
                                        color = colorResource(id = R.color.text3),
                                        fontSize = 17.sp
                                    )
                                }

                                Spacer(modifier = Modifier.weight(1f))

                                // A tap passes the clipboard manager, the context and the state
                                // holder to CopyMacAddressAction. The holder, not the snapshot, is
                                // passed, so the action can read the address current at the time
                                // of the tap.
                                Icon(
                                    painter = painterResource(R.drawable.copy),
                                    contentDescription = null,
                                    modifier = Modifier.clickable(onClick = CopyMacAddressAction(clipboard, context, sharedUiStateHolder)),
                                    tint = colorResource(id = R.color.secondary)
                                )

                                Spacer(modifier = Modifier.weight(1f))
                            }

                            Spacer(modifier = Modifier.height(14.dp))

                            // Уровень сигнала
                            Row(
                                modifier = Modifier
                                    .background(colorResource(R.color.primary_light))
                                    .padding(horizontal = 15.dp, vertical = 5.dp)
                                    .weight(1f)
                                    .fillMaxSize()
                                    .onGloballyPositioned(SensorSigValueLayoutCallback(manualElements, sharedUiStateHolder)),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // UtilsService.getSigIconByValue maps the raw signal value to a
                                // drawable. The number itself is shown next to it with a " dB"
                                // suffix.
                                Image(
                                    painter = painterResource(
                                        UtilsService.getSigIconByValue(sharedUiState.sensorSigValue)
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier.size(30.dp)
                                )
                                Column(horizontalAlignment = Alignment.End) {
                                    Text(
                                        text = "${sharedUiState.sensorSigValue} dB",
                                        color = colorResource(id = R.color.text1),
                                        fontSize = 17.sp
                                    )
                                    Text(
                                        text = "уровень сигнала",
                                        color = colorResource(id = R.color.text3),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.End,
                                        lineHeight = 15.sp
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.height(5.dp))

                            // Батарея
                            Row(
                                modifier = Modifier
                                    .background(colorResource(R.color.primary_light))
                                    .padding(horizontal = 15.dp, vertical = 5.dp)
                                    .weight(1f)
                                    .fillMaxSize()
                                    .onGloballyPositioned(SensorBatPercentLayoutCallback(manualElements, sharedUiStateHolder)),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    // A sensorBatIcon of 0 falls back to the empty-battery
                                    // drawable. Any other value is used directly as a drawable
                                    // resource id. graphicsLayer turns only the drawing by 90
                                    // degrees, so the layout still reserves the unrotated 30 dp
                                    // width.
                                    Image(
                                        painter = painterResource(
                                            if (sharedUiState.sensorBatIcon == 0) R.drawable.battery_empty
                                            else sharedUiState.sensorBatIcon
                                        ),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .width(30.dp)
                                            .graphicsLayer(rotationZ = 90f)
                                    )
                                    // Locale.US keeps a dot as the decimal separator whatever the
                                    // device locale is. For example, a value of 3.6 prints as
                                    // "3.60 V".
                                    Text(
                                        text = String.format(Locale.US, "%.2f", sharedUiState.sensorBatValue) + " V",
                                        color = colorResource(id = R.color.text1),
                                        fontSize = 13.sp
                                    )
                                }
                                Column(horizontalAlignment = Alignment.End) {
                                    // The percentage is shown as stored, with a percent sign
                                    // appended. No rounding or clamping happens here.
                                    Text(
                                        text = "${sharedUiState.sensorBatPercentValue}%",
                                        color = colorResource(id = R.color.text1),
                                        fontSize = 17.sp
                                    )
                                    Text(
                                        text = "заряд батареи",
                                        color = colorResource(id = R.color.text3),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.End,
                                        lineHeight = 15.sp
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.height(5.dp))

                            // Режим
                            Row(
                                modifier = Modifier
                                    .background(colorResource(R.color.primary_light))
                                    .padding(horizontal = 15.dp, vertical = 5.dp)
                                    .weight(1f)
                                    .fillMaxSize()
                                    .onGloballyPositioned(DetectionModeLayoutCallback(manualElements, sharedUiStateHolder)),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Modes 4 and 5 share one icon. Mode 0 uses the store icon. Any
                                // value not listed, including -1, shows the circle drawable.
                                Image(
                                    painter = painterResource(
                                        when (sharedUiState.detectionModeValue) {
                                            0 -> R.drawable.mode_store
                                            32 -> R.drawable.bms_mode_2
                                            4, 5 -> R.drawable.bas_mode_0
                                            6 -> R.drawable.bas_mode_1
                                            9 -> R.drawable.bas_mode_2
                                            10 -> R.drawable.bas_mode_3
                                            else -> R.drawable.circle
                                        }
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier.size(30.dp)
                                )
                                Column(horizontalAlignment = Alignment.End) {
                                    // Known modes map to fixed labels, and -1 shows a dash. Any
                                    // other value is printed as the raw number, for example 7
                                    // becomes "7". ResponsiveTextView gets at most two lines for
                                    // the longer labels.
                                    ResponsiveTextView(
                                        text = when (sharedUiState.detectionModeValue) {
                                            -1 -> "-"
                                            0 -> "склад"
                                            4 -> "вращение перпендикулярно оси"
                                            5 -> "вращение параллельно оси"
                                            6 -> "угол"
                                            9 -> "ковш"
                                            10 -> "отвал"
                                            32 -> "вибрация"
                                            else -> sharedUiState.detectionModeValue.toString()
                                        },
                                        textAlign = TextAlign.End,
                                        textStyle = TextStyle(
                                            color = colorResource(id = R.color.text1),
                                            fontSize = 14.sp,
                                            lineHeight = 14.sp
                                        ),
                                        maxLines = 2
                                    )
                                    Text(
                                        text = "режим",
                                        color = colorResource(id = R.color.text3),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.End,
                                        lineHeight = 15.sp
                                    )
                                }
                            }

                            // Состояние
                            if (sharedUiState.detectionModeValue == 32) {
                                // The status row for mode 32 takes the same slot, weight and
                                // layout callback as the state row in the else branch. The column
                                // therefore always has exactly six weighted rows.
                                Spacer(modifier = Modifier.height(5.dp))

                                Row(
                                    modifier = Modifier
                                        .background(colorResource(R.color.primary_light))
                                        .padding(horizontal = 15.dp, vertical = 5.dp)
                                        .weight(1f)
                                        .fillMaxSize()
                                        .onGloballyPositioned(BasSensorMainViewStateValueLambda(manualElements, sharedUiStateHolder)),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // States 0 and 1 share the first bms icon, state 2 uses the
                                    // second, and any other value shows the circle.
                                    Image(
                                        painter = painterResource(
                                            when (sharedUiState.stateValue) {
                                                0 -> R.drawable.bms_mode_0
                                                1 -> R.drawable.bms_mode_0
                                                2 -> R.drawable.bms_mode_1
                                                else -> R.drawable.circle
                                            }
                                        ),
                                        contentDescription = null,
                                        modifier = Modifier.size(30.dp)
                                    )
                                    Column(horizontalAlignment = Alignment.End) {
                                        // In mode 32 the status texts differ from those of the
                                        // other modes. A stateValue of -1 shows a dash, and
                                        // unknown values are printed as numbers.
                                        ResponsiveTextView(
                                            text = when (sharedUiState.stateValue) {
                                                -1 -> "-"
                                                0 -> "нет движения"
                                                1 -> "активное состояние"
                                                2 -> "в работе"
                                                else -> sharedUiState.stateValue.toString()
                                            },
                                            textAlign = TextAlign.End,
                                            textStyle = TextStyle(
                                                color = colorResource(id = R.color.text1),
                                                fontSize = 14.sp,
                                                lineHeight = 14.sp
                                            ),
                                            maxLines = 2
                                        )
                                        Text(
                                            text = "статус",
                                            color = colorResource(id = R.color.text3),
                                            fontSize = 12.sp,
                                            textAlign = TextAlign.End,
                                            lineHeight = 15.sp
                                        )
                                    }
                                }
                            } else {
                                // Outside mode 32 the row shows triggering states, or rotation
                                // states for modes 4 and 5.
                                Spacer(modifier = Modifier.height(5.dp))

                                Row(
                                    modifier = Modifier
                                        .background(colorResource(R.color.primary_light))
                                        .padding(horizontal = 15.dp, vertical = 5.dp)
                                        .weight(1f)
                                        .fillMaxSize()
                                        .onGloballyPositioned(BasSensorMainViewStateValueLambda(manualElements, sharedUiStateHolder)),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    val detectionModeValue = sharedUiState.detectionModeValue
                                    // The icon set depends on whether the mode is a rotation mode.
                                    // States 0 and 1 map to the triggering icons. For modes 4 and
                                    // 5, states 0, 1 and 2 map to rest, right and left rotation.
                                    // Any other state falls back to the circle.
                                    val stateIcon = if (detectionModeValue != 4 && detectionModeValue != 5) {
                                        when (sharedUiState.stateValue) {
                                            0 -> R.drawable.triggering_none
                                            1 -> R.drawable.triggering
                                            else -> R.drawable.circle
                                        }
                                    } else {
                                        when (sharedUiState.stateValue) {
                                            0 -> R.drawable.rotation_rest
                                            1 -> R.drawable.rotation_right
                                            2 -> R.drawable.rotation_left
                                            else -> R.drawable.circle
                                        }
                                    }
                                    Image(
                                        painter = painterResource(stateIcon),
                                        contentDescription = null,
                                        modifier = Modifier.size(30.dp)
                                    )
                                    Spacer(modifier = Modifier.width(10.dp))
                                    Column(horizontalAlignment = Alignment.End) {
                                        val stateMode = sharedUiState.detectionModeValue
                                        // A mode of -1 hides the state entirely with a dash, even
                                        // if stateValue holds a number. Otherwise unknown states
                                        // are printed as their raw value, for example 3 becomes
                                        // "3".
                                        val stateText = if (stateMode != -1) {
                                            if (stateMode != 4 && stateMode != 5) {
                                                when (sharedUiState.stateValue) {
                                                    0 -> "нет сработки"
                                                    1 -> "сработка"
                                                    else -> sharedUiState.stateValue.toString()
                                                }
                                            } else {
                                                when (sharedUiState.stateValue) {
                                                    0 -> "нет вращения"
                                                    1 -> "вращение по часовой стрелке"
                                                    2 -> "вращение против часовой стрелки"
                                                    else -> sharedUiState.stateValue.toString()
                                                }
                                            }
                                        } else {
                                            "-"
                                        }
                                        ResponsiveTextView(
                                            text = stateText,
                                            textAlign = TextAlign.End,
                                            textStyle = TextStyle(
                                                color = colorResource(id = R.color.text1),
                                                fontSize = 14.sp,
                                                lineHeight = 14.sp
                                            ),
                                            maxLines = 2
                                        )
                                        Text(
                                            text = "состояние",
                                            color = colorResource(id = R.color.text3),
                                            fontSize = 12.sp,
                                            textAlign = TextAlign.End,
                                            lineHeight = 15.sp
                                        )
                                    }
                                }
                            }

                            Spacer(modifier = Modifier.height(5.dp))

                            // Моточасы
                            Row(
                                modifier = Modifier
                                    .background(colorResource(R.color.primary_light))
                                    .padding(horizontal = 15.dp, vertical = 5.dp)
                                    .weight(1.1f)
                                    .fillMaxSize()
                                    .onGloballyPositioned(UseCounterLayoutCallback(manualElements, sharedUiStateHolder)),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.active_count),
                                    contentDescription = null,
                                    modifier = Modifier.size(30.dp)
                                )
                                Column(horizontalAlignment = Alignment.End) {
                                    // UtilsService.timeInSecToFormatString formats the use
                                    // counter, which it is given as a count of seconds.
                                    Text(
                                        text = UtilsService.timeInSecToFormatString(sharedUiState.useCounter),
                                        color = colorResource(id = R.color.text1),
                                        fontSize = 14.sp
                                    )
                                    Text(
                                        text = "моточасы",
                                        color = colorResource(id = R.color.text3),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.End,
                                        lineHeight = 15.sp
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.height(5.dp))

                            // Температура
                            Row(
                                modifier = Modifier
                                    .background(colorResource(R.color.primary_light))
                                    .padding(horizontal = 15.dp, vertical = 5.dp)
                                    .weight(1.1f)
                                    .fillMaxSize()
                                    .onGloballyPositioned(TempValueLayoutCallback(manualElements, sharedUiStateHolder)),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Only values below zero switch to the blue thermometer. Exactly
                                // 0.0 keeps the orange one.
                                Image(
                                    painter = painterResource(
                                        if (sharedUiState.tempValue < 0.0) R.drawable.thermometer_blue
                                        else R.drawable.thermometer_orange
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier.size(30.dp)
                                )
                                Column(horizontalAlignment = Alignment.End) {
                                    // The temperature is formatted to two decimals with a dot
                                    // separator, for example -5.0 becomes "-5.00", followed by the
                                    // unit characters.
                                    Text(
                                        text = String.format(Locale.US, "%.2f", sharedUiState.tempValue) + "\u00b0\u0421",
                                        color = colorResource(id = R.color.text1),
                                        fontSize = 15.sp
                                    )
                                    Text(
                                        text = "температура",
                                        color = colorResource(id = R.color.text3),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.End,
                                        lineHeight = 15.sp
                                    )
                                }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(5.dp))

                    // This row repeats the spacing of the row above: a weighted spacer, a 140 dp
                    // block, a 5 dp spacer plus a weighted spacer, then a block up to 220 dp wide.
                    // The button lines up under the illustration and the readout under the
                    // telemetry column.
                    Row(
                        modifier = Modifier
                            .background(colorResource(R.color.primary_light))
                            .widthIn(max = 500.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Spacer(modifier = Modifier.weight(1f))

                        // The 140 dp wrapper matches the illustration box above, so the
                        // calibration button is centred under it.
                        Row(
                            modifier = Modifier
                                .width(140.dp)
                                .padding(start = 5.dp, top = 5.dp, bottom = 5.dp)
                        ) {
                            if (sharedUiState.detectionModeValue == 32) {
                                // In mode 32 the button always sends auto-calibration and skips the
                                // store-mode check used below. Both buttons are enabled only when
                                // isPasswordConfirmed is exactly true, so null counts as not
                                // confirmed.
                                Button(
                                    onClick = AutoCalibrateAction(viewModel),
                                    modifier = Modifier.onGloballyPositioned(CalibrationButtonPlacement(manualElements, sharedUiStateHolder)),
                                    enabled = sharedUiState.isPasswordConfirmed == true,
                                    shape = MaterialTheme.shapes.small,
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = colorResource(id = R.color.green),
                                        disabledContainerColor = colorResource(id = R.color.text3)
                                    ),
                                    content = {
                                        Text(text = "КАЛИБРОВКА")
                                    }
                                )
                            } else {
                                // Outside mode 32 the click goes through CalibrationButtonClick,
                                // which receives showStoreModeWarning, the view model and the
                                // state holder. In modes 4 and 5 the button is labelled as a reset
                                // instead of a calibration.
                                Button(
                                    onClick = CalibrationButtonClick(showStoreModeWarning, viewModel, sharedUiStateHolder),
                                    modifier = Modifier.onGloballyPositioned(CalibrationButtonPlacement(manualElements, sharedUiStateHolder)),
                                    enabled = sharedUiState.isPasswordConfirmed == true,
                                    shape = MaterialTheme.shapes.small,
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = colorResource(id = R.color.green),
                                        disabledContainerColor = colorResource(id = R.color.text3)
                                    ),
                                    content = {
                                        Text(
                                            text = if (sharedUiState.detectionModeValue == 4 ||
                                                sharedUiState.detectionModeValue == 5) "СБРОС" else "КАЛИБРОВКА"
                                        )
                                    }
                                )
                            }
                        }

                        Spacer(modifier = Modifier.width(5.dp))
                        Spacer(modifier = Modifier.weight(1f))

                        // The readout row has its own layout callback, so the manual overlay can
                        // find it whichever branch below is shown.
                        Row(
                            modifier = Modifier
                                .widthIn(max = 220.dp)
                                .padding(horizontal = 15.dp)
                                .onGloballyPositioned(AngleValuePlacement(manualElements, sharedUiStateHolder)),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // In mode 32 this block shows angleValue unchanged, under a
                            // revolutions-per-minute label. The other modes show either an angle
                            // or revoValue.
                            if (sharedUiState.detectionModeValue == 32) {
                                Image(
                                    painter = painterResource(R.drawable.revo),
                                    contentDescription = null,
                                    modifier = Modifier.size(30.dp)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Column(horizontalAlignment = Alignment.End) {
                                    Text(
                                        text = sharedUiState.angleValue.toString(),
                                        color = colorResource(id = R.color.text1),
                                        fontSize = 15.sp
                                    )
                                    Text(
                                        text = "обороты в минуту",
                                        color = colorResource(id = R.color.text3),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.End,
                                        lineHeight = 15.sp
                                    )
                                }
                            } else {
                                val detectionModeValue = sharedUiState.detectionModeValue
                                // The angle icon is used for every mode outside 4 and 5, including
                                // -1. The rotation modes show the revolutions icon.
                                Image(
                                    painter = painterResource(
                                        if (detectionModeValue != 4 && detectionModeValue != 5) R.drawable.angle
                                        else R.drawable.revo
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier.size(30.dp)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Column(horizontalAlignment = Alignment.End) {
                                    val valueMode = sharedUiState.detectionModeValue
                                    // A mode of -1 shows a dash. Modes 4 and 5 show revoValue. Any
                                    // other mode shows angleValue with a degree sign, for example
                                    // 45 becomes "45°".
                                    val valueText = if (valueMode != -1) {
                                        if (valueMode != 4 && valueMode != 5) {
                                            String.format("${sharedUiState.angleValue}°")
                                        } else {
                                            sharedUiState.revoValue.toString()
                                        }
                                    } else {
                                        "-"
                                    }
                                    Text(
                                        text = valueText,
                                        color = colorResource(id = R.color.text1),
                                        fontSize = 15.sp
                                    )
                                    val labelMode = sharedUiState.detectionModeValue
                                    // The label follows the same three-way choice as the value
                                    // above: a dash for -1, the revolutions label for modes 4 and
                                    // 5, and the angle label otherwise.
                                    Text(
                                        text = if (labelMode != -1) {
                                            if (labelMode != 4 && labelMode != 5) "угол" else "обороты"
                                        } else {
                                            "-"
                                        },
                                        color = colorResource(id = R.color.text3),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.End,
                                        lineHeight = 15.sp
                                    )
                                }
                            }
                        }
                    }

                    // While the manual overlay is visible, an extra 80 dp is added at the bottom
                    // of the scrolling content, so the last rows can be scrolled further up. The
                    // condition is the same one that shows the overlay below.
                    if (sharedUiState.isShowManualSensor && manualElements.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(80.dp))
                    }
                }
            }
        }

        // The connecting overlay is composed after the Scaffold in the root Box, so it covers the
        // screen while the state is CONNECTING. Its callback leaves the screen through
        // onBackClick.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            DeviceConnectionView(sharedUiState.isRequestServices) {
                onBackClick()
            }
        }

        // The welcome view appears only when the user has not opted out, as read once at entry,
        // and the view model flags it as shown.
        if (!isDontShowManualSensor && sharedUiState.isManualSensorShowed) {
            BasSensorWelcomeView(
                onBackClick,
                {
                    // Closing the welcome view clears its flag first. Then, in mode 0, if the
                    // store manual has not been suppressed, the sensor manual is enabled.
                    viewModel.setManualSensorShowedState(false)
                    if (sharedUiState.detectionModeValue == 0 &&
                        !viewModel.isDontShowManualMode(BasManualType.STORE)) {
                        viewModel.enableManualSensor()
                    }
                },
                { viewModel.setDontShowManualSensor(it) }
            )
        }

        // The manual overlay needs recorded positions in manualElements and a manual type for the
        // current mode. A null result from getSensorManualTypeByMode skips the overlay.
        if (sharedUiState.isShowManualSensor && manualElements.isNotEmpty()) {
            viewModel.getSensorManualTypeByMode(sharedUiState.detectionModeValue)?.let { manualType ->
                val elements = manualElements.toList()
                val isScrolling = scrollToUp.value || scrollToDown.value
                val reverseManualMode = sharedUiState.isReverseManualMode
                // The first callback turns off reverse manual mode and opens settings. The second
                // turns on reverse mode, sets the flag for the settings manual-mode dialog and
                // disables the sensor manual before opening settings. The next two callbacks
                // request scrolling down or up.
                BasSensorMainManualView(
                    {
                        viewModel.setReverseManualMode(false)
                        onSettingsClick()
                    },
                    {
                        viewModel.setReverseManualMode(true)
                        viewModel.setSettingsShowManualModeDialogState(true)
                        viewModel.disableManualSensor()
                        onSettingsClick()
                    },
                    { scrollToDown.value = true },
                    { scrollToUp.value = true },
                    manualType,
                    isScrolling,
                    elements,
                    reverseManualMode
                )
            }
        }
    }


    // This effect is keyed on the connection state, so it runs once per state change. On
    // CONNECTION_ERROR it shows a short toast and then leaves through onBackClick. Other states do
    // nothing.
    LaunchedEffect(sharedUiState.connectionState) {
        when (sharedUiState.connectionState) {
            BleDeviceConnectionState.CONNECTION_ERROR -> {
                Toast
                    .makeText(
                        context,
                        "Ошибка подключения",
                        Toast.LENGTH_SHORT
                    )
                    .show()

                onBackClick()
            }
            else -> {}
        }
    }

    // Resetting the flag to false restarts this effect with a false key, and that pass does
    // nothing. A later request sets the flag to true again and triggers the next scroll.
    LaunchedEffect(scrollToUp.value) {
        if (scrollToUp.value) {
            scrollState.animateScrollTo(0)
            scrollToUp.value = false
        }
    }

    LaunchedEffect(scrollToDown.value) {
        if (scrollToDown.value) {
            // maxValue is the scroll range measured for the current content, so this scrolls to
            // the bottom even after the content height changes.
            scrollState.animateScrollTo(scrollState.maxValue)
            scrollToDown.value = false
        }
    }

    // Запускаем корутину для запросов информации
    LaunchedEffect(sharedUiState.stateValue) {

        // The loop polls refreshInfoData every 5 seconds while stateValue is not 0. A state change
        // cancels the loop and starts it again, and a new state of 0 skips the loop. Cancellation,
        // on a key change or when the screen leaves composition, surfaces at delay and is caught
        // here only to be logged in debug builds.
        try {
            while (sharedUiState.stateValue != 0) {

                if (AppInfoService.isDebug) {
                    Log.i(AppInfoService.applicationId, "[BAS_MAIN_VIEW] refreshInfoData call")
                }

                viewModel.refreshInfoData()

                delay(5000)
            }
        } catch (e: CancellationException) {
            if (AppInfoService.isDebug) {
                Log.i(AppInfoService.applicationId, "[BAS_MAIN_VIEW] refreshInfoData canceled")
            }
        }
    }

    // Отслеживаем установку значения режима обнаружения
    LaunchedEffect(sharedUiState.detectionModeValue) {

        // Each new detection mode starts the arrow rotation again from 0 degrees.
        rotationStep = 0

        // In modes 4 and 5 this loop steps rotationStep by 30 degrees each second: up for state 1
        // and down for state 2. Other states leave it unchanged. The loop ends only when the mode
        // changes, and that change cancels this effect, so for modes 4 and 5 the code after the
        // loop does not run in this effect.
        while (sharedUiState.detectionModeValue == 4 ||
            sharedUiState.detectionModeValue == 5) {

            if (sharedUiState.stateValue == 1) { // По часовой
                rotationStep += 30
            }

            if (sharedUiState.stateValue == 2) { // Против часовой
                rotationStep -= 30
            }
            delay(1000)
        }

        // For every mode other than 0, the "bottomBar" entry is dropped from the shared map, so
        // the manual overlay no longer receives that element.
        if (sharedUiState.detectionModeValue != 0) {
            manualElements.remove("bottomBar")
        }

        // The last part of the condition is true exactly when isDontShowManualSensor and
        // isManualSensorShowed are equal. In mode 0, with the store manual not suppressed, this
        // covers two cases: the user opted out and the flag is set, or the user did not opt out
        // and the welcome view has already been closed.
        if (sharedUiState.detectionModeValue == 0 && !viewModel.isDontShowManualMode(BasManualType.STORE) && (isDontShowManualSensor && sharedUiState.isManualSensorShowed || !isDontShowManualSensor && !sharedUiState.isManualSensorShowed)) {
            viewModel.enableManualSensor()
        }

    }

    // Анимация вибрации
    val maxVibrationSteps = 4
    // Only state 2 in mode 32 animates. The step starts at 1 and advances once a second modulo
    // maxVibrationSteps + 1, so the steps cycle 1, 2, 3, 4, 0, 1 and so on. Any other state sets
    // the step to 0, which hides every line.
    LaunchedEffect(sharedUiState.stateValue) {

        vibrationStep = if (sharedUiState.stateValue == 2) 1 else 0

        while (sharedUiState.detectionModeValue == 32 &&
            sharedUiState.stateValue == 2
        ) {
            delay(1000)
            vibrationStep = (vibrationStep + 1) % (maxVibrationSteps + 1)
        }
    }

    // Анимация движения
    val maxMoveSteps = 2
    // State 1 in mode 32 starts at step 1. The step advances modulo maxMoveSteps each second, so
    // it alternates 1, 0, 1 and so on. Any other state resets it to 0.
    LaunchedEffect(sharedUiState.stateValue) {

        moveStep = if (sharedUiState.stateValue == 1) 1 else 0

        while (sharedUiState.detectionModeValue == 32 &&
            sharedUiState.stateValue == 1
            ) {

            delay(1000)
            moveStep = (moveStep + 1) % maxMoveSteps

        }

    }

    // Отслеживаем отправку команды
    LaunchedEffect(sharedUiState.isCommandSent) {
        // isCommandSent is a nullable flag. true and false each show their own short toast and
        // then ask the view model to clear the flag. null does nothing, so the effect reacts only
        // when a result arrives.
        when (sharedUiState.isCommandSent) {
            true -> {
                Toast
                    .makeText(
                        context,
                        "Команда отправлена",
                        Toast.LENGTH_SHORT
                    )
                    .show()
                viewModel.clearCommandSentFlag()
            }

            false -> {
                Toast
                    .makeText(
                        context,
                        "Не удалось отправить команду",
                        Toast.LENGTH_SHORT
                    )
                    .show()
                viewModel.clearCommandSentFlag()
            }

            null -> {}
        }
    }

    BackHandler(
        enabled = false
    ) {
        onBackClick()
    }

}

// Small state accessors used by the BAS sensor main view, and its preview composables.
private fun readIntState(value: MutableIntState): Int = value.intValue

private fun readIntState2(value: MutableIntState): Int = value.intValue

private fun readIntState3(value: MutableIntState): Int = value.intValue

private fun writeIntState(value: MutableIntState, intValue: Int) {
    value.intValue = intValue
}

private fun writeIntState2(value: MutableIntState, intValue: Int) {
    value.intValue = intValue
}

private fun writeIntState3(value: MutableIntState, intValue: Int) {
    value.intValue = intValue
}

private fun dpValue(value: State<Dp>): Float = value.value.value

private fun dpValue2(value: State<Dp>): Float = value.value.value

/**
 * Returns the current BasSensorSharedState held by the given State, the same value the screen
 * reads through sharedUiState.
 */
internal fun sharedStateValue(value: State<BasSensorSharedState>): BasSensorSharedState = value.value

@Preview(showBackground = true)
@Composable
fun BasSensorMainViewPreview() {
    // The default preview wraps lambda3 from BasSensorMainViewComposableSingletons in the app
    // theme, so the colours and shapes match the running app.
    ArnaviSensorConfiguratorTheme {
        BasSensorMainViewComposableSingletons.lambda3()
    }
}

/**
 * A 280 dp width checks the compact layout.
 */
@Preview(showBackground = true, widthDp = 280)
@Composable
fun BasSensorMainViewSmallPreview() {
    // Renders lambda4 from BasSensorMainViewComposableSingletons inside the same theme.
    ArnaviSensorConfiguratorTheme {
        BasSensorMainViewComposableSingletons.lambda4()
    }
}

/**
 * A 720 by 640 dp canvas checks the wide layout.
 */
@Preview(showBackground = true, widthDp = 720, heightDp = 640)
@Composable
fun BasSensorMainViewBigPreview() {
    // Renders lambda5 from BasSensorMainViewComposableSingletons inside the same theme.
    ArnaviSensorConfiguratorTheme {
        BasSensorMainViewComposableSingletons.lambda5()
    }
}

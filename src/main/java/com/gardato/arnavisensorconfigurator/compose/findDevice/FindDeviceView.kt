/*
 * Renders the device search screen for BLE sensors and ties the view model's search to the
 * device's permission, Bluetooth and location state. Three remembered flags hold that state. They
 * are seeded once at first composition, then updated by the permission launcher result and by a
 * broadcast receiver that reacts to adapter and location provider changes. When all three flags
 * are true, the found devices are listed by signal strength, and a tap stops the search and hands
 * a BleDeviceData to the callback for that sensor type; otherwise a prompt for the first missing
 * condition is shown. The search starts when the conditions hold and the app is in the foreground,
 * and stops when the app goes to the background and when the screen leaves composition.
 */
package com.gardato.arnavisensorconfigurator.compose.findDevice

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.handle.HandleAppSwitchEvent
import com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor.BasSensorMiniView
import com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor.BgsSensorMiniView
import com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor.BlsSensorMiniView
import com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor.BmsSensorMiniView
import com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor.BrsSensorMiniView
import com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor.BtsSensorMiniView
import com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor.HlsSensorMiniView
import com.gardato.arnavisensorconfigurator.data.BasDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.BgsDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import com.gardato.arnavisensorconfigurator.data.BleDeviceType
import com.gardato.arnavisensorconfigurator.data.BlsDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.BmsDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.BrsDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.BtsDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.HlsDeviceMiniData
import com.gardato.arnavisensorconfigurator.receiver.BluetoothLocationReceiver
import com.gardato.arnavisensorconfigurator.service.AppInfoService
import com.gardato.arnavisensorconfigurator.service.UserLocationService
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.state.FindDeviceViewState
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * Chosen once, when this top-level property is first initialized, by the device's SDK level. On
 * Android 12 (VERSION_CODES.S) and newer it holds the two runtime Bluetooth permissions; on older
 * devices it holds the legacy Bluetooth permissions plus fine location. So a device on API 30
 * requests three permissions and one on API 33 requests two. The same array is both checked by
 * haveAllPermissions and passed to the permission launcher, so the check and the request always
 * cover the same entries.
 */
val ALL_BLE_PERMISSIONS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    arrayOf(
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_SCAN,
    )
} else {
    arrayOf(
        Manifest.permission.BLUETOOTH_ADMIN,
        Manifest.permission.BLUETOOTH,
        Manifest.permission.ACCESS_FINE_LOCATION,
    )
}

//Проверка наличия всех необходимых разрешений
fun haveAllPermissions(context: Context): Boolean {
    // Returns false at the first permission whose check is not PERMISSION_GRANTED, so the
    // remaining ones are not checked; true is returned only after every entry has passed.
    for (i in ALL_BLE_PERMISSIONS) {
        if (context.checkSelfPermission(i) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

/**
 * This is the shared gate for the refresh button, the permission result and the foreground effect,
 * and all three flags must be true. Because it reads each flag's value, a caller in composition
 * recomposes when any of them changes, while a caller in a callback sees the values at the moment
 * of the call. For example, permissions granted, Bluetooth on and location off gives false.
 */
fun isBluetoothStatusOk(isAllPermissionsGranted :MutableState<Boolean>,
                        isBluetoothEnabled: MutableState<Boolean>,
                        isLocationEnabled: MutableState<Boolean>
):Boolean{
    return  isAllPermissionsGranted.value && isBluetoothEnabled.value && isLocationEnabled.value
}

/**
 * Passing null as viewModel, as the preview does, turns every search call into a no-op through the
 * safe calls. isPreview keeps the Bluetooth and location flags false without querying the system.
 * The click callbacks receive the device the user tapped, and stopSearching has already been
 * called by the time they run.
 */
@Composable
fun FindDeviceView(
    viewModel: FindDeviceViewModel? = viewModel<FindDeviceViewModel>(),
    isPreview: Boolean = false,
    onBrsClick: (data: BleDeviceData) -> Unit = {},
    onBtsClick: (data: BleDeviceData) -> Unit = {},
    onBlsClick: (data: BleDeviceData) -> Unit = {},
    onBasClick: (data: BleDeviceData) -> Unit = {},
    onBmsClick: (data: BleDeviceData) -> Unit = {},
    onBgsClick: (data: BleDeviceData) -> Unit = {},
    onHlsClick: (data: BleDeviceData) -> Unit = {},
    ) {
    // With a view model, state comes from its uiState flow and is collected only while the
    // lifecycle is at least STARTED. Without one, a remembered default FindDeviceViewState is
    // used. Either way the rest of the function reads uiState.value in the same manner.
    val uiState = viewModel?.uiState?.collectAsStateWithLifecycle() ?: remember { mutableStateOf(FindDeviceViewState()) }

    val context = LocalContext.current
    // Written only by the app switch callbacks below; it is the key of the effect that starts or
    // stops the search.
    val isAppInBackground = remember { mutableStateOf(false) }
    // These values are read from the system only at first composition. Later changes reach the
    // flags through the handlers given to the receiver registered at the end of this function.
    val isBluetoothEnabled = remember { mutableStateOf( if (isPreview) false else UtilsService.isBluetoothEnabled(context)) }
    val isLocationEnabled = remember { mutableStateOf(if (isPreview) false else  UtilsService.isLocationEnabled(context)) }
    // Permissions are checked even in preview mode; after that, the launcher result overwrites
    // this flag.
    val isAllPermissionsGranted = remember { mutableStateOf(haveAllPermissions(context)) }

    // On a result, the permission flag is written first so that the following checks see it.
    // Location is then requested only if permissions are granted and the system reports location
    // on at that moment, not the remembered flag. Finally a search starts if all three flags hold
    // and none is running, which covers a user who grants permissions after the screen opened. The
    // isSearching check avoids calling startSearching while a search is already running.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = { permissions ->
            isAllPermissionsGranted.value = permissions.values.all {it}
            if (isAllPermissionsGranted.value && UtilsService.isLocationEnabled(context)) UserLocationService.requestUserLocation(context)
            if (isBluetoothStatusOk(isAllPermissionsGranted, isBluetoothEnabled, isLocationEnabled) && !uiState.value.isSearching) viewModel?.startSearching()
        }
    )
    // Remembered so the list keeps its scroll position across recompositions.
    val scrollState = rememberScrollState()

    // The two callbacks only flip the background flag. The search itself is started or stopped by
    // the LaunchedEffect keyed on that flag.
    HandleAppSwitchEvent(
        onAppSwitchedTo = { isAppInBackground.value = false },
        onAppSwitchedFrom = { isAppInBackground.value = true }
    )


    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header bar with the remaining search seconds, the title and a refresh button, spread
        // across the width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(id = R.color.secondary))
                .padding(10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // secondsLeft comes from the view model state; without a view model it is the default
            // from FindDeviceViewState.
            Text(text = uiState.value.secondsLeft.toString() + " сек", color = Color.Black, fontSize = 17.sp)
            Text(text = "Поиск устройств", modifier = Modifier.padding(end = 10.dp), color = Color.Black, fontSize = 18.sp)
            // Enabled only when permissions, Bluetooth and location are all available. Since the
            // gate reads the flags during composition, the button re-enables as soon as the last
            // missing flag turns true. The container is transparent in both enabled and disabled
            // states, so only the icon is drawn.
            Button(
                onClick = { viewModel?.onRefreshClick() },
                modifier = Modifier
                    .width(40.dp)
                    .height(40.dp),
                enabled = isBluetoothStatusOk(isAllPermissionsGranted, isBluetoothEnabled, isLocationEnabled),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.refresh),
                    contentDescription = "",
                    tint =   Color.Unspecified
                )
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(colorResource(id = R.color.primary))
                .padding(10.dp)
        ) {

            // The list area takes 93 percent of the available height and scrolls on its own. The
            // weighted spacer and the version text below use the rest, so they stay at the bottom
            // even when the list is long.
            Column(
                modifier = Modifier
                    .fillMaxHeight(0.93f)
                    .verticalScroll(scrollState),
            ) {
                // Only one prompt is shown, picked in a fixed order: permissions, then Bluetooth,
                // then location. With permissions granted but both Bluetooth and location off, the
                // user sees the Bluetooth prompt, and sees the location prompt only once Bluetooth
                // is on.
                if (!isAllPermissionsGranted.value) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Для поиска устройств необходимо предоставить разрешения для работы с Bluetooth и геолокацией" ,
                            color = colorResource(id = R.color.text1),
                            fontSize = 18.sp,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(10.dp))
                        // Sends the same array that haveAllPermissions checks; the answer arrives
                        // in the launcher's onResult.
                        Button(
                            onClick = { launcher.launch(ALL_BLE_PERMISSIONS) },
                            modifier = Modifier.width(200.dp),
                            shape = MaterialTheme.shapes.small,
                            colors = ButtonDefaults.buttonColors(
                                containerColor =  colorResource(R.color.primary_light),
                                contentColor = colorResource(R.color.text1)
                            ),
                            contentPadding = PaddingValues(start = 15.dp, end = 15.dp)
                        ) {
                            Text(
                                text = "Выдать разрешения",
                                color = colorResource(id = R.color.text1),
                                textAlign = TextAlign.Center,
                                fontSize = 17.sp
                            )
                        }
                    }

                } else if (!isBluetoothEnabled.value) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Для поиска устройств необходимо включить Bluetooth",
                            color = colorResource(id = R.color.text1),
                            fontSize = 18.sp,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(10.dp))
                        // The enable request is started as a plain activity, so its result is not
                        // read here. The flag changes when the adapter state broadcast reaches the
                        // receiver.
                        Button(
                            onClick = {
                                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                                ContextCompat.startActivity(context, intent, null)
                            },
                            modifier = Modifier.width(180.dp),
                            shape = MaterialTheme.shapes.small,
                            colors = ButtonDefaults.buttonColors(
                                containerColor =  colorResource(R.color.primary_light),
                                contentColor = colorResource(R.color.text1)
                            ),
                            contentPadding = PaddingValues(start = 15.dp, end = 15.dp)
                        ) {
                            Text(
                                text = "Включить Bluetooth",
                                color = colorResource(id = R.color.text1),
                                textAlign = TextAlign.Center,
                                fontSize = 17.sp
                            )
                        }
                    }
                }
                else if (!isLocationEnabled.value) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Для поиска устройств необходимо включить геолокацию",
                            color = colorResource(id = R.color.text1),
                            fontSize = 18.sp,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(10.dp))
                        // Opens the system location settings. Coming back with location switched
                        // on is noticed through the providers changed broadcast, not through an
                        // activity result.
                        Button(
                            onClick = {
                                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                context.startActivity(intent)
                            },
                            modifier = Modifier.width(180.dp),
                            shape = MaterialTheme.shapes.small,
                            colors = ButtonDefaults.buttonColors(
                                containerColor =  colorResource(R.color.primary_light),
                                contentColor = colorResource(R.color.text1)
                            ),
                            contentPadding = PaddingValues(start = 15.dp, end = 15.dp)
                        ) {
                            Text(
                                text = "Включить геолокацию",
                                color = colorResource(id = R.color.text1),
                                textAlign = TextAlign.Center,
                                fontSize = 17.sp
                            )
                        }
                    }
                }
                else {
                    // The device list appears only once all three conditions hold, and it renders
                    // the state's items as they are.
                    if (uiState.value.items.isNotEmpty()) {
                        // Sorted on every composition, strongest signal first: items with rssi
                        // -48, -90 and -65 appear in the order -48, -65, -90. The sort builds a
                        // new list, so the order held in the state is unchanged.
                        for (i in uiState.value.items.sortedByDescending { it.rssi }) {
                            // Each listed type gets its own mini view and callback, and types not
                            // listed fall to the else branch and are not shown. Every click stops
                            // the search before the callback runs, and passes a BleDeviceData
                            // built from the scan result's device and advertise data.
                            when (i.type) {
                                BleDeviceType.BGS ->
                                {
                                    Box(modifier = Modifier.clickable { viewModel?.stopSearching();  onBgsClick(BleDeviceData(i.device.device, i.advertiseData)) }) {
                                        // The safe cast yields null when data is not of the
                                        // expected class, so a mismatched payload reaches the mini
                                        // view as null instead of throwing.
                                        BgsSensorMiniView(i.address, i.data as? BgsDeviceMiniData, i.bat, i.isMini, i.fw, i.rssi)
                                    }
                                    Spacer(Modifier.size(10.dp))
                                }
                                BleDeviceType.BTS ->
                                {
                                    Box(modifier = Modifier.clickable { viewModel?.stopSearching();  onBtsClick(BleDeviceData(i.device.device, i.advertiseData)) }) {
                                        BtsSensorMiniView(i.address, i.data as? BtsDeviceMiniData, i.bat, i.isMini, i.fw, i.rssi)
                                    }
                                    Spacer(Modifier.size(10.dp))
                                }
                                BleDeviceType.BRS ->
                                {
                                    Box(modifier = Modifier.clickable { viewModel?.stopSearching();  onBrsClick(BleDeviceData(i.device.device, i.advertiseData)) }) {
                                        // Unlike the other types, the BRS mini view takes no
                                        // isMini argument.
                                        BrsSensorMiniView(i.address, i.data as? BrsDeviceMiniData, i.bat, i.fw, i.rssi)
                                    }
                                    Spacer(Modifier.size(10.dp))
                                }
                                BleDeviceType.HLS ->
                                {
                                    Box(modifier = Modifier.clickable { viewModel?.stopSearching();  onHlsClick(BleDeviceData(i.device.device, i.advertiseData)) }) {
                                        HlsSensorMiniView(i.address, i.data as? HlsDeviceMiniData, i.bat, i.isMini, i.fw, i.rssi)
                                    }
                                    Spacer(Modifier.size(10.dp))
                                }
                                BleDeviceType.BLS ->
                                {
                                    Box(modifier = Modifier.clickable { viewModel?.stopSearching();  onBlsClick(BleDeviceData(i.device.device, i.advertiseData)) }) {
                                        BlsSensorMiniView(i.address, i.data as? BlsDeviceMiniData, i.bat, i.isMini, i.fw, i.rssi)
                                    }
                                    Spacer(Modifier.size(10.dp))
                                }
                                BleDeviceType.BAS ->
                                {
                                    Box(modifier = Modifier.clickable { viewModel?.stopSearching();  onBasClick(BleDeviceData(i.device.device, i.advertiseData)) }) {
                                        BasSensorMiniView(i.address,i.data as? BasDeviceMiniData, i.bat, i.isMini, i.fw, i.rssi)
                                    }
                                    Spacer(Modifier.size(10.dp))
                                }
                                BleDeviceType.BMS ->
                                {
                                    Box(modifier = Modifier.clickable { viewModel?.stopSearching();  onBmsClick(BleDeviceData(i.device.device, i.advertiseData)) }) {
                                        BmsSensorMiniView(i.address, i.data as? BmsDeviceMiniData, i.bat, i.isMini, i.fw, i.rssi)
                                    }
                                    Spacer(Modifier.size(10.dp))
                                }
                                else -> {}
                            }
                        }
                    } else {
                        // For an empty list, this fixed-height box shows a spinner while a search
                        // is running and a not found message otherwise.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(150.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            if (uiState.value.isSearching) {
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .height(30.dp)
                                        .width(30.dp),
                                    color = colorResource(R.color.primary),
                                    trackColor = colorResource(R.color.secondary)
                                )
                                Spacer(Modifier.size(10.dp))
                                Text(
                                    text = "Поиск устройств",
                                    color = colorResource(id = R.color.text1),
                                    fontSize = 17.sp
                                )
                            } else {
                                Text(
                                    text = "Устройства не найдены",
                                    color = colorResource(id = R.color.text1),
                                    fontSize = 17.sp
                                )
                            }
                        }
                    }
                }
            }
            // Takes the leftover height so the version text sits at the bottom of the column.
            Spacer(Modifier.weight(1f))
            Text(
                text = "Версия\n${AppInfoService.appVersion}",
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(id = R.color.text1),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp
            )
            Spacer(Modifier.size(10.dp))
        }
    }

    // Runs once after the first composition and skips the request when everything is already
    // granted. Its result goes to the launcher's onResult, which may start the search.
    LaunchedEffect(Unit) {
        if (!haveAllPermissions(context)) {
            launcher.launch(ALL_BLE_PERMISSIONS)
        }
    }

    // Keyed on isAppInBackground, so this reruns every time the flag flips. The flag starts as
    // false, so the first run can start a search as soon as all three conditions hold.
    LaunchedEffect(isAppInBackground.value) {
        // The isSearching check avoids a second startSearching call when a search is already
        // running, for example one started by the permission result. In the background,
        // stopSearching is called regardless of the other flags.
        if (!isAppInBackground.value && isBluetoothStatusOk(isAllPermissionsGranted, isBluetoothEnabled, isLocationEnabled) && !uiState.value.isSearching) {
            viewModel?.startSearching()
        } else if (isAppInBackground.value) {
            viewModel?.stopSearching()
        }
    }

    // Registered once for the lifetime of this composable. On dispose the receiver is unregistered
    // and stopSearching is called. Without the unregister, the context would keep calling the
    // handlers after the screen is gone.
    DisposableEffect(Unit){
        // Each handler takes the adapter or location state that the receiver read. Switching off
        // stops the search; switching on starts one only when permissions, Bluetooth and location
        // are all available and no search is already running.
        val receiver = BluetoothLocationReceiver(
            onBluetoothChanged = BluetoothEnabledHandler(isBluetoothEnabled, viewModel, isAppInBackground, isAllPermissionsGranted, isLocationEnabled, uiState),
            onLocationChanged = LocationEnabledHandler(isLocationEnabled, viewModel, isAppInBackground, isAllPermissionsGranted, isBluetoothEnabled, uiState)
        )
        // Covers both adapter state changes and location provider changes, the two events the
        // receiver's handlers react to.
        val intentFilter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        }
        context.registerReceiver(receiver, intentFilter)
        onDispose {
            context.unregisterReceiver(receiver)
            viewModel?.stopSearching()
        }
    }
}



/**
 * Preview of the screen without a view model, in preview mode.
 */
@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFB6B6,
    widthDp = 340,
)
/**
 * Renders with no view model and preview mode on, so no search call has any effect. The Bluetooth
 * and location flags start false, and permissions are read from the preview context, which decides
 * which prompt is drawn.
 */
@Composable
fun FindDeviceViewPreview() {
    ArnaviSensorConfiguratorTheme {
        FindDeviceView(
            null,
            true,
        )
    }
}

/*
 * Builds the firmware update screen for a BRS sensor. It shows the connected sensor's address,
 * firmware version and chip type, lets the user pick a .hex file and, after confirmation, hands
 * that file to the shared view model to start an over-the-air load. Everything it shows about the
 * device comes from BrsSharedViewModel.sharedUiState, while the chosen file, the confirm dialog
 * and local errors live in remembered Compose state. Entering the screen switches the model into
 * firmware mode and requests the current image info, and leaving it runs the disposable built by
 * FirmwareModeDisposable. While a load runs, the back handler, top-bar back button, file button,
 * flash button and bottom bar stop taking input.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.firmware

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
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
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ErrorDialogView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Runtime permissions that the file picking flow checks; read access to external storage is the
 * only entry.
 */
val STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * Returns true only when every entry of STORAGE_PERMISSIONS is granted in the given context; it
 * seeds isAllPermissionsGranted at first composition.
 */
fun haveAllPermissions(context: Context): Boolean {
    return STORAGE_PERMISSIONS.all { permission ->
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * NAME_SHADOWING is suppressed because the lambda parameter errorMessage of the OTA error dialog
 * shadows the local errorMessage state; the three navigation callbacks default to no-ops.
 */
@Suppress("NAME_SHADOWING")
@Composable
fun BrsSensorFirmwareView(viewModel: BrsSharedViewModel, onMainClick: () -> Unit = {}, onSettingsClick: () -> Unit = {}, onBackClick: () -> Unit = {}) {
    // The State holder is kept as well as its value because it is handed on to
    // OtaCommandStatusText below, while state is the delegated snapshot read by the rest of the
    // screen.
    val sharedUiStateDelegate = viewModel.sharedUiState.collectAsStateWithLifecycle()
    val state by sharedUiStateDelegate
    val context = LocalContext.current

    var isShowConfirmDialog by remember { mutableStateOf(false) }
    var fileUri by remember { mutableStateOf<Uri?>(null) }
    var fileName by remember { mutableStateOf<String?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Computed once when first composed; after that it changes only through the permissions
    // launcher result.
    var isAllPermissionsGranted by remember { mutableStateOf(haveAllPermissions(context)) }

    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // A null uri, as when the picker is dismissed, skips this block and keeps any earlier
            // selection; if the display name cannot be read the helper returns "Unknown", which
            // fails the extension check.
            val name = getFileNameFromUri(context, it)
            // The check is case-insensitive, so "FW.HEX" is accepted, while "fw.bin" clears any
            // earlier selection and opens the error dialog.
            if (name.endsWith(".hex", ignoreCase = true)) {
                // fileUri and fileName are only ever set and cleared together here, so a non-null
                // fileName, which enables the flash button, means fileUri is non-null when the
                // confirm dialog calls startOTALoading.
                fileUri = it
                fileName = name
            } else {
                fileUri = null
                fileName = null
                errorMessage = "Выберите файл с расширением .hex"
            }
        }
    }
    // The result maps each requested permission to whether it was granted; every one must be
    // granted for the picker to open straight away, otherwise a toast asks for file read
    // permission.
    val permissionsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) { permissions ->
        isAllPermissionsGranted = permissions.all { it.value }
        if (!isAllPermissionsGranted) {
            Toast.makeText(context, "Необходимо разрешение на чтение файлов", Toast.LENGTH_SHORT).show()
        } else {
            // Opens the system picker filtered by the application/octet-stream MIME type; the .hex
            // check runs afterwards in the picker callback.
            filePickerLauncher.launch("application/octet-stream")
        }
    }

    // Keyed on connectionState, so it re-runs on each change and requests image info again
    // whenever the sensor becomes CONNECTED, for example after a reconnect.
    LaunchedEffect(state.connectionState) {
        if (state.connectionState == BleDeviceConnectionState.CONNECTED) {
            viewModel.getCurrentImageInfo()
        }
    }

    // After END, the command stays END for 2 seconds before it is cleared. A
    // new command changes the key and cancels the pending delay.
    LaunchedEffect(state.OTACurrentCommand) {
        if (state.OTACurrentCommand == OTACommand.END) {
            delay(2000)
            viewModel.clearOTACurrentCommand()
        }
    }

    // isCommandSent works as three states: true and false each show a toast and are then reset to
    // null, which is the idle state; the reset matters because the effect re-runs only when its
    // key changes, so a second result equal to the last one would otherwise show no toast.
    LaunchedEffect(state.isCommandSent) {
        when (state.isCommandSent) {
            true -> {
                Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }

            false -> {
                Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }

            null -> { }
        }
    }


    // The Unit key makes this run once, when the screen enters composition: firmware mode is
    // turned on before the image info is requested. The block must return a
    // DisposableEffectResult, so the value built by FirmwareModeDisposable(viewModel) is what runs
    // when the screen leaves composition.
    DisposableEffect(Unit) {
        viewModel.setFirmwareMode(true)
        viewModel.getCurrentImageInfo()
        FirmwareModeDisposable(viewModel)
    }

    // Takes over the system back press; while a firmware load is running the press is consumed and
    // nothing happens.
    BackHandler {
        if (!state.isOTAFirmwareLoading) {
            onBackClick()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp)
                ) {
                    // The same isOTAFirmwareLoading flag disables this button and greys its icon;
                    // Color.Unspecified keeps the drawable's own colours when it is enabled.
                    Button(
                        enabled = !state.isOTAFirmwareLoading,
                        onClick = onBackClick,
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
                        Icon(
                            painter = painterResource(R.drawable.arrow_back),
                            tint = if (state.isOTAFirmwareLoading) Color.Gray else Color.Unspecified,
                            contentDescription = null,
                            modifier = Modifier.size(40.dp)
                        )
                    }
                    Text(
                        text = "ПРОШИВКА УСТРОЙСТВА",
                        color = Color.Black,
                        fontSize = 18.sp,
                        modifier = Modifier
                            .align(Alignment.Center)
                    )
                }
            },
            bottomBar = {
                Box {
                    BrsSensorNavigationBarView(
                        2,
                        onMainClick = onMainClick,
                        onSettingsClick = onSettingsClick
                    )

                    // The overlay is a later child of the same Box, so it is drawn over the
                    // navigation bar and receives its taps for as long as the load runs.
                    if (state.isOTAFirmwareLoading) {
                        // Blocks navigation taps while the firmware is being written
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(80.dp)
                                .background(Color.Black.copy(alpha = 0.5f))
                                .pointerInput(Unit) {
                                    // The loop only waits for events and never returns by itself;
                                    // it ends when the overlay leaves composition and its pointer
                                    // input coroutine is cancelled.
                                    awaitPointerEventScope {
                                        while (true) {
                                            awaitPointerEvent()
                                        }
                                    }
                                }
                        ) { }
                    }
                }
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding()
                    )
            ) {
                // A scrollable column capped at 500dp and centred at the top, so on wide screens
                // the content stays narrow instead of stretching.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp)
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(25.dp))
                        // Rounded card with the device details read straight from the shared
                        // state.
                        Column(
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(all = 15.dp)
                        ) {
                            Row {
                                Text(
                                    text = "MAC",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = state.sensorAddress,
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row {
                                Text(
                                    text = "Версия ПО",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // Locale.US fixes the decimal separator as a dot, and %.1f rounds
                                // to one decimal place, so 3.14 is shown as "3.1" and 2 as "2.0".
                                val version = String.format(Locale.US, "%.1f", state.sensorFwValue)
                                Text(
                                    text = version,
                                    color = colorResource(R.color.text1)
                                )
                            }
                            Row {
                                Text(
                                    text = "Тип чипа",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = state.OTAChipType,
                                    color = colorResource(R.color.text1)
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(25.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Shows the picked file's display name, or a placeholder when nothing
                            // valid has been chosen.
                            Text(
                                text = fileName ?: "Файл не выбран",
                                color = colorResource(R.color.text1),
                            )
                            Spacer(modifier = Modifier.weight(1f))
                            // onClick is the function returned by LaunchFilePickerOrPermissions,
                            // built from both launchers and the context at each recomposition.
                            Button(
                                enabled = !state.isOTAFirmwareLoading,
                                onClick = LaunchFilePickerOrPermissions(filePickerLauncher, context, permissionsLauncher),
                                shape = MaterialTheme.shapes.small,
                                contentPadding = PaddingValues(
                                    vertical = 10.dp,
                                    horizontal = 0.dp
                                ),
                            ) {
                                Text(
                                    text = "Выбрать файл",
                                    color = colorResource(R.color.text1),
                                    fontSize = 16.sp,
                                    modifier = Modifier.padding(horizontal = 5.dp)
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(30.dp))
                        // Pressing this only opens the confirm dialog. It is enabled only when a
                        // file is chosen, no load is running, and neither the chip type nor the
                        // image type reads "Unknown", so a device whose type is unknown cannot be
                        // flashed.
                        Button(
                            onClick = {
                                isShowConfirmDialog = true
                            },
                            modifier = Modifier
                                .widthIn(max = 290.dp)
                                .fillMaxWidth(),
                            enabled = fileName != null
                                    && !state.isOTAFirmwareLoading
                                    && state.OTAChipType != "Unknown"
                                    && state.OTAImageType != "Unknown",
                            shape = MaterialTheme.shapes.small,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.green),
                                disabledContainerColor = colorResource(R.color.green).copy(alpha = 0.5f)
                            ),
                            contentPadding = PaddingValues(
                                vertical = 13.dp,
                                horizontal = 10.dp
                            )
                        ) {
                            // While loading, the label is replaced by a spinner and the command
                            // status text; the disabled button still shows this row.
                            if (state.isOTAFirmwareLoading) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    CircularProgressIndicator(
                                        color = colorResource(R.color.primary)
                                    )
                                    Spacer(
                                        modifier = Modifier.width(5.dp)
                                    )
                                    // OtaCommandStatusText receives the State holder rather than
                                    // the current snapshot, and the with block calls invoke on
                                    // what it returns so the content is emitted inside this Row.
                                    with(OtaCommandStatusText(sharedUiStateDelegate)) { invoke() }
                                }
                            } else {
                                Text(
                                    text = "Прошить устройство",
                                    color = colorResource(R.color.text1),
                                    fontSize = 18.sp
                                )
                                Spacer(
                                    modifier = Modifier.width(5.dp)
                                )
                                Icon(
                                    painter = painterResource(R.drawable.flash),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(23.dp)
                                        .align(Alignment.CenterVertically)
                                )
                            }
                        }
                    }

                }
            }
        }
        // The dialogs are composed after the Scaffold inside the same Box, so they are drawn over
        // the screen content.
        Column(
            horizontalAlignment = Alignment.Start
        ) {
            // Local errors, such as a wrong file extension, are cleared by resetting the
            // remembered state; errors from the OTA process are dismissed through the view model,
            // and both dialogs can appear at once.
            errorMessage?.let { message ->
                ErrorDialogView(
                    errorText = message,
                    onCloseEvent = {
                        errorMessage = null
                    }
                )
            }
            state.OTAErrorMessage?.let { errorMessage ->
                ErrorDialogView(
                    errorText = errorMessage,
                    onCloseEvent = {
                        viewModel.dismissOTAErrorMessage()
                    }
                )
            }
            if (isShowConfirmDialog) {
                ConfirmDialogView(
                    onCloseEvent = {
                        isShowConfirmDialog = false
                    },
                    onConfirmEvent = {
                        isShowConfirmDialog = false
                        viewModel.startOTALoading(context, fileUri!!)
                    },
                    text = "Вы уверены, что хотите загрузить прошивку?"
                )
            }
        }
        if (state.connectionState == BleDeviceConnectionState.CONNECTING) {
            viewModel.clearOTACurrentCommand()
            // While the sensor is connecting, this view covers the screen; isRequestServices
            // selects its second step and its back action forwards to onBackClick.
            DeviceConnectionView(
                isSecondStep = state.isRequestServices,
                { onBackClick() }
            )
        }
    }
}

/**
 * Reads the display name from the first row of a content resolver query; use closes the cursor
 * even if reading throws.
 */
private fun getFileNameFromUri(context: Context, uri: Uri): String {
    var result: String? = null
    val cursor = context.contentResolver.query(uri, null, null, null, null)
    cursor?.use {
        if (it.moveToFirst()) {
            // getColumnIndexOrThrow throws when the provider has no DISPLAY_NAME column, and that
            // exception propagates out of the picker callback.
            val index = it.getColumnIndexOrThrow(android.provider.OpenableColumns.DISPLAY_NAME)
            result = it.getString(index)
        }
    }
    // "Unknown" is returned when the query gives a null cursor, the cursor has no rows, or the
    // name is null; the caller's .hex check then rejects it.
    return result ?: "Unknown"
}

@Suppress("RemoveRedundantQualifierName")
@Preview(showSystemUi = false, showBackground = true, device = "spec:width=720px,height=1280px,dpi=123", uiMode = android.content.res.Configuration.UI_MODE_NIGHT_NO)
@Composable
fun BrsSensorFirmwareViewPreview() {
    ArnaviSensorConfiguratorTheme {
    }
}

@Suppress("RemoveRedundantQualifierName")
@Preview(showSystemUi = false, showBackground = true, device = "spec:width=480px,height=800px,dpi=123", uiMode = android.content.res.Configuration.UI_MODE_NIGHT_NO)
@Composable
fun BrsSensorFirmwareViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
    }
}

@Suppress("RemoveRedundantQualifierName")
@Preview(showSystemUi = false, showBackground = true, device = "spec:width=1080px,height=2512px,dpi=420", uiMode = android.content.res.Configuration.UI_MODE_NIGHT_NO)
@Composable
fun BrsSensorFirmwareViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
    }
}

/*
 * Runs a firmware update screen for a sensor: it shows the sensor's MAC, firmware version and chip
 * type from the shared view model state, lets the user pick a .hex file, and after a confirmation
 * dialog passes that file's URI to viewModel.startOTALoading. All device data flows one way, from
 * viewModel.sharedUiState into the layout, while user actions go back as view model calls. Effects
 * keyed on the connection state, the OTA command and the command-sent flag turn state changes into
 * follow-up calls and toasts. Entering the screen switches the view model into firmware mode and
 * requests image info. While uiState.isOTAFirmwareLoading is true, system back, the top back
 * button, the file picker and the navigation bar are all blocked.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bgs.navigationBar.BgsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ErrorDialogView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTAChipType
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.enums.OTAImageType
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.delay
import java.util.Locale

val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

/**
 * Returns true only if every entry of STORAGE_PERMISSIONS is granted; with the single entry above,
 * this is just the READ_EXTERNAL_STORAGE check.
 */
fun haveAllPermissions(context: Context): Boolean {
    return STORAGE_PERMISSIONS.all {
        context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    }
}

@Composable
fun BgsSensorFirmwareView(
    viewModel: BgsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
) {
    // collectAsStateWithLifecycle stops collecting while the screen's lifecycle is below STARTED,
    // so the layout redraws from the latest state once the screen is visible again.
    val uiState by viewModel.sharedUiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Set by the upload button and cleared by both the cancel and the confirm actions of the
    // dialog below.
    val isShowConfirmDialog = remember { mutableStateOf(false) }

    // fileUri and fileName are always set together and cleared together by the picker callback.
    // Because the upload button needs fileName != null, the fileUri!! in the confirm action never
    // sees null.
    var fileUri by remember { mutableStateOf<Uri?>(null) }
    var fileName by remember { mutableStateOf<String?>(null) }
    // Holds only file-selection errors from this screen. Upload errors come separately through
    // uiState.OTAErrorMessage.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // This is only written by the permission callback. Below Android 13 the pick button checks
    // haveAllPermissions directly each time it is tapped; from Android 13 on it asks for nothing.
    val isAllPermissionsGranted = remember { mutableStateOf(haveAllPermissions(context)) }

    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            val fName = getFileNameFromUri(context, it)
            if (fName.endsWith(".hex", ignoreCase = true)) {
                fileUri = it
                fileName = fName
            } else {
                fileUri = null
                fileName = null
                errorMessage.value = "Выберите файл с расширением .hex"
            }
        }
    }

    // Runs on first composition and again each time the connection state changes. Image info is
    // re-requested only when the new state is CONNECTED, for example after a reconnect.
    LaunchedEffect(uiState.connectionState) {
        if (uiState.connectionState == BleDeviceConnectionState.CONNECTED) {
            viewModel.getCurrentImageInfo()
        }
    }

    val permissionsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        isAllPermissionsGranted.value = permissions.values.all { it }

        if (isAllPermissionsGranted.value) {
            // The picker can only filter by MIME type, not by extension, so the .hex check happens
            // in the picker callback after selection.
            filePickerLauncher.launch("application/octet-stream")
        } else {
            Toast.makeText(
                context, "Необходимо разрешение на чтение файлов", Toast.LENGTH_SHORT
            ).show()
        }
    }

    // When the command becomes END, it is cleared after 2000 ms. If the command changes during
    // that wait, the effect is relaunched with the new key and the pending clear is cancelled.
    LaunchedEffect(uiState.OTACurrentCommand) {
        if (uiState.OTACurrentCommand == OTACommand.END) {
            delay(2000)
            viewModel.clearOTACurrentCommand()
        }
    }

    // Keyed on Unit, so this runs once when the screen enters composition. Its result undoes it on
    // leaving: firmware mode is turned off and the OTA command is cleared.
    DisposableEffect(Unit) {
        viewModel.setFirmwareMode(true)
        viewModel.getCurrentImageInfo()

        ClearFirmwareModeOnDispose(viewModel)
    }

    // The flag has three states: true and false each show one toast and are then cleared through
    // the view model, while null means there is nothing to report.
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

    // This handler always intercepts system back, so while firmware is loading the back press is
    // consumed and nothing happens.
    BackHandler {
        if (!uiState.isOTAFirmwareLoading) {
            onBackClick()
        }
    }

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
                        .padding(top = 10.dp, bottom = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The same loading flag greys out the icon and disables the button, matching
                    // the BackHandler rule above.
                    Button(
                        onClick = { onBackClick() },
                        enabled = !uiState.isOTAFirmwareLoading,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        content = {
                            Icon(
                                imageVector = Icons.Filled.ArrowBack,
                                contentDescription = null,
                                tint = if (uiState.isOTAFirmwareLoading) Color.Gray else Color.Black
                            )
                        }
                    )
                    Text(
                        text = "ПРОШИВКА УСТРОЙСТВА", fontSize = 18.sp,
                        color = Color.Black,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            },
            bottomBar = {
                Box(contentAlignment = Alignment.TopStart) {
                    // Index 2 marks this screen's tab. Only the main and settings callbacks are
                    // passed in.
                    BgsSensorNavigationBarView(
                        selectedIndex = 2,
                        onMainClick = onMainClick,
                        onSettingsClick = onSettingsClick)

                    if (uiState.isOTAFirmwareLoading) {
                        // Blocks navigation taps while the firmware is being uploaded
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(80.dp)
                                .background(Color.Black.copy(alpha = 0.5f))
                                .pointerInput(Unit) { detectTapGestures { } }
                        )
                    }
                }
            }
        ) { paddingValue ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = paddingValue.calculateTopPadding(), bottom = paddingValue.calculateBottomPadding())
                ,
                contentAlignment = Alignment.TopStart
            ) {
                // widthIn(max = 500.dp) keeps the content centred at no more than 500 dp on wide
                // screens, and verticalScroll lets it scroll on short ones.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp)
                    ,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(25.dp))
                        Column(
                            modifier = Modifier
                                .clip(shape = MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(15.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("MAC", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.weight(1f))
                                Text(uiState.sensorAddress, color = colorResource(R.color.text1))
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("Версия ПО", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.weight(1f))
                                // Locale.US fixes the decimal point, so a value of 3.14 shows as
                                // "3.1" even when the device locale would use a comma.
                                Text(String.format(Locale.US, "%.1f", uiState.sensorFwValue), color = colorResource(R.color.text1))
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("Тип чипа", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.weight(1f))
                                Text(uiState.OTAChipType, color = colorResource(R.color.text1))
                            }
                        }
                        Spacer(modifier = Modifier.height(25.dp))
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(fileName ?: "Файл не выбран", color = colorResource(R.color.text1))
                            Spacer(modifier = Modifier.weight(1f))
                            Button(
                                // The .hex extension is checked after selection.
                                onClick = LaunchFilePickerAction(filePickerLauncher, context, permissionsLauncher),
                                enabled = !uiState.isOTAFirmwareLoading,
                                shape = MaterialTheme.shapes.small,
                                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 10.dp),
                                content = {
                                    Text(
                                        text = "ВЫБРАТЬ",
                                        color = colorResource(R.color.text2)
                                    )
                                }
                            )
                        }
                        Spacer(modifier = Modifier.height(30.dp))
                        // Upload stays disabled until four conditions hold: a file is picked, no
                        // load is running, and both the chip type and the image type differ from
                        // their Unknown names. The state stores these types as enum name strings,
                        // so the comparison is against .name.
                        Button(
                            onClick = { isShowConfirmDialog.value = true },
                            enabled = fileName != null && !uiState.isOTAFirmwareLoading && uiState.OTAChipType != OTAChipType.Unknown.name&& uiState.OTAImageType != OTAImageType.Unknown.name,
                            shape = MaterialTheme.shapes.small,
                            modifier = Modifier
                                .widthIn(max = 290.dp)
                                .fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.green),
                                disabledContainerColor = colorResource(R.color.green).copy(alpha = 0.5f)
                            ),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp),
                            content = {
                                OtaStatusTextContent(rememberUpdatedState(uiState))
                            }
                        )
                    }
                }
            }
        }

        // These are drawn after the Scaffold inside the same Box, so the dialogs appear on top of
        // the screen. The local error and the OTA error are independent and can both be shown at
        // once.
        Column(horizontalAlignment = Alignment.Start) {
            errorMessage.value?.let {
                ErrorDialogView(it) { errorMessage.value = null }
            }
            uiState.OTAErrorMessage?.let {
                ErrorDialogView(it) { viewModel.dismissOTAErrorMessage() }
            }
            if (isShowConfirmDialog.value) {
                ConfirmDialogView(
                    { isShowConfirmDialog.value = false },
                    {
                        isShowConfirmDialog.value = false
                        // Closes the dialog before starting the load, so the dialog is gone by the
                        // time the loading flag disables the controls.
                        viewModel.startOTALoading(context, fileUri!!)
                    },
                    "Вы уверены, что хотите загрузить прошивку?"
                )
            }
        }
        // Drawn last in the Box, so the connection view covers everything else while the state is
        // CONNECTING. Its callback leaves the screen through onBackClick.
        if (uiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            viewModel.clearOTACurrentCommand()
            DeviceConnectionView(uiState.isRequestServices, {
                onBackClick()
            })
        }
    }
}

/**
 * Looks up the display name through the content resolver. It falls back to "Unknown" when the
 * query returns no cursor, the cursor has no rows, or the name is null. "Unknown" has no .hex
 * ending, so such files are rejected by the caller. getColumnIndexOrThrow throws if the provider
 * has no DISPLAY_NAME column.
 */
private fun getFileNameFromUri(context: Context, uri: Uri): String {
    // A null projection asks the provider for all of its columns.
    val returnCursor = context.contentResolver.query(uri, null, null, null, null)
    val name = returnCursor?.use { cursor ->
        if (cursor.moveToFirst()) {
            val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            cursor.getString(nameIndex)
        } else {
            null
        }
    }
    return name ?: "Unknown"
}

/**
 * The three previews build the view model directly from a bare Application. They show the screen
 * at the default width, at a narrow 320 dp, and at 600 dp, where the 500 dp width cap leaves side
 * margins.
 */
@Preview(showBackground = true)
@Composable
fun BgsSensorFirmwareViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BgsSensorFirmwareView(BgsSharedViewModel(Application()))
    }
}

@Preview(showBackground = true, widthDp = 320)
@Composable
fun BgsSensorFirmwareViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BgsSensorFirmwareView(BgsSharedViewModel(Application()))
    }
}

@Preview(showBackground = true, widthDp = 600)
@Composable
fun BgsSensorFirmwareViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BgsSensorFirmwareView(BgsSharedViewModel(Application()))
    }
}

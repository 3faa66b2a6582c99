/*
 * A Compose screen for sending a .hex firmware file over the air to a BMS sensor through the
 * shared BmsSharedViewModel. The user picks a file (a storage-permission request first, then the
 * system content picker, then a .hex extension check), confirms in a dialog, and the chosen Uri is
 * handed to startOTALoading. The view model's sharedUiState drives the screen: while
 * isOTAFirmwareLoading is true the back, pick and upload buttons are disabled, the bottom bar is
 * covered and system back is swallowed. On entry the screen turns firmware mode on and requests
 * image info; on exit it turns firmware mode off and then clears the current OTA command.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bms.navigationBar.BmsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ErrorDialogView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Holds the permissions checked before the file picker opens; it currently has one entry.
 */
val STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE,
)

/**
 * Stops at the first permission that is not granted and returns false; it returns true only when
 * every entry is granted, which also holds for an empty array.
 */
fun haveAllPermissions(context: Context): Boolean {
    for (permission in STORAGE_PERMISSIONS) {
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

@Composable
fun BmsSensorFirmwareView(
    viewModel: BmsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onBackClick: () -> Unit = {}
) {
    // Collects the shared UI state in a lifecycle-aware way, so every field read below recomposes
    // the screen when the view model emits.
    val state by viewModel.sharedUiState.collectAsStateWithLifecycle()

    val context = LocalContext.current
    // These values live in remember, so they survive recomposition but not recreation of the
    // hosting activity. fileUri and fileName are only ever assigned together in the picker
    // callback.
    var isShowConfirmDialog by remember { mutableStateOf(false) }
    var fileUri by remember { mutableStateOf<Uri?>(null) }
    var fileName by remember { mutableStateOf<String?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Seeded once from the current grant status; after that it changes only through the permission
    // launcher's result callback.
    var isAllPermissionsGranted by remember { mutableStateOf(haveAllPermissions(context)) }

    // A null uri means the picker was cancelled, and the earlier selection is kept. A name ending
    // in ".hex" in any case, for example "fw.HEX", is accepted. Any other name clears both fields
    // and opens the error dialog. A name that could not be read comes back as "Unknown" and is
    // rejected.
    val filePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            val name = getFileNameFromUri(context, uri)
            if (name.endsWith(".hex", ignoreCase = true)) {
                fileUri = uri
                fileName = name
            } else {
                fileUri = null
                fileName = null
                errorMessage = "Выберите файл с расширением .hex"
            }
        }
    }

    // Treats the request as granted only if every returned entry is true, and then opens the
    // picker straight away with the "application/octet-stream" MIME filter. Otherwise it shows a
    // short toast and leaves the picker closed.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { isGranted ->
        isAllPermissionsGranted = isGranted.values.all { it }
        if (isAllPermissionsGranted) {
            filePickerLauncher.launch("application/octet-stream")
        } else {
            Toast.makeText(
                context,
                "Необходимо разрешение на чтение файлов",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // The outer Box lets the dialogs and the connection view below be drawn on top of the
    // Scaffold.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp)
                ) {
                    // Disabled during an upload so the on-screen back arrow cannot leave the
                    // screen mid-transfer, matching the BackHandler further down.
                    Button(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        contentPadding = PaddingValues(0.dp),
                        onClick = onBackClick,
                        enabled = !state.isOTAFirmwareLoading,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        )
                    ) {
                        BackButtonContent(state)
                    }

                    Text(
                        modifier = Modifier.align(Alignment.Center),
                        text = "ПРОШИВКА УСТРОЙСТВА",
                        fontSize = 18.sp,
                        color = Color.Black,
                    )
                }
            },
            bottomBar = {
                Box {
                    // Index 2 marks this screen as the selected tab; the bar itself takes no
                    // firmware callback here.
                    BmsSensorNavigationBarView(
                        selectedIndex = 2,
                        onMainClick = onMainClick,
                        onSettingsClick = onSettingsClick
                    )
                    // During an upload an 80dp half-transparent box is laid over the navigation
                    // bar. Its pointer loop consumes every event, so taps never reach the tabs
                    // underneath. The loop ends only when the box leaves composition, that is,
                    // when loading ends.
                    if (state.isOTAFirmwareLoading) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(80.dp)
                                .background(Color.Black.copy(alpha = 0.5f))
                                .pointerInput(Unit) {
                                    awaitPointerEventScope {
                                        while (true) {
                                            // Consume all pointer events
                                            val event = awaitPointerEvent()
                                            event.changes.forEach { it.consume() }
                                        }
                                    }
                                }
                        ) {
                        }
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
                    ),

                ) {
                // The content scrolls vertically and is capped at 500dp wide, centred at the top,
                // so it does not stretch across wide screens.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(25.dp))

                        Column(
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(15.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Row {
                                Text(
                                    "MAC",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    state.sensorAddress,
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row {
                                Text(
                                    "Версия ПО",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    "%.1f".format(Locale.US, state.sensorFwValue)
                                    ,
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row {
                                Text(
                                    "Тип чипа",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    state.OTAChipType,
                                    color = colorResource(R.color.text1),
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(25.dp))

                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                fileName ?: "Файл не выбран",
                                color = colorResource(R.color.text1)
                            )
                            Spacer(Modifier.weight(1f))
                            // The click handler comes from BmsSensorFirmwareViewPickFileAction,
                            // which is given the picker launcher, the context and the permission
                            // launcher.
                            Button(
                                onClick = BmsSensorFirmwareViewPickFileAction(filePickerLauncher, context, launcher),
                                enabled = !state.isOTAFirmwareLoading,
                                shape = MaterialTheme.shapes.small,
                                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 10.dp),
                                content = {
                                    Text("Выбрать файл")
                                }
                            )
                        }

                        Spacer(modifier = Modifier.height(30.dp))

                        // Enabled only when a valid file has been chosen, no upload is running,
                        // and both the chip type and the image type differ from the literal
                        // "Unknown". For example, a chosen file with OTAChipType "Unknown" keeps
                        // the button disabled.
                        Button(
                            modifier = Modifier
                                .widthIn(max = 290.dp)
                                .fillMaxWidth(),
                            onClick = {
                                isShowConfirmDialog = true
                            },
                            enabled = fileName != null
                                    && !state.isOTAFirmwareLoading
                                    && state.OTAChipType != "Unknown"
                                    && state.OTAImageType != "Unknown",
                            shape = MaterialTheme.shapes.small,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.green),
                                disabledContainerColor = colorResource(R.color.green).copy(alpha = 0.5f),
                            ),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp),
                        ) {
                            UploadButtonContent(state)
                        }
                    }
                }
            }
        }

        // Each dialog is rendered only while its condition holds. The file-selection error is
        // local state, while the upload error lives in the view model and is cleared through
        // dismissOTAErrorMessage.
        Column {
            // Display file selection error
            if (errorMessage != null) ErrorDialogView(
                errorText = errorMessage!!,
                onCloseEvent = { errorMessage = null },
            )

            // Display OTA firmware loading error
            state.OTAErrorMessage?.let { errorMessage ->
                ErrorDialogView(
                    errorText = errorMessage,
                    onCloseEvent = { viewModel.dismissOTAErrorMessage() },
                )
            }

            // Confirming closes the dialog before starting the upload. The upload button that
            // opens this dialog needs a non-null fileName, and fileName is only set together with
            // fileUri.
            if (isShowConfirmDialog) ConfirmDialogView(
                onCloseEvent = { isShowConfirmDialog = false },
                onConfirmEvent = {
                    isShowConfirmDialog = false
                    viewModel.startOTALoading(context, fileUri!!)
                },
                text = "Вы уверены, что хотите загрузить прошивку?"
            )
        }

        // While the link is connecting, the current OTA command is cleared on every composition
        // pass, and the connection view is drawn over the whole screen with its own back action.
        if (state.connectionState == BleDeviceConnectionState.CONNECTING) {
            viewModel.clearOTACurrentCommand()
            DeviceConnectionView(
                isSecondStep = state.isRequestServices,
                onBackClick = onBackClick
            )
        }
    }

    // Runs again on every change of connection state, so reaching CONNECTED after a reconnect
    // refreshes the image info as well as the initial request in the DisposableEffect below.
    LaunchedEffect(state.connectionState) {
        if (state.connectionState == BleDeviceConnectionState.CONNECTED)
            viewModel.getCurrentImageInfo()
    }

    // Delay clearing the command to display the END command result
    LaunchedEffect(state.OTACurrentCommand) {
        // If the command changes before the 2000 ms delay ends, the effect is cancelled and this
        // clear never runs, so only an END that lasts the full delay is cleared here.
        if (state.OTACurrentCommand == OTACommand.END) {
            delay(2000)
            viewModel.clearOTACurrentCommand()
        }
    }

    // Toast with the command sent result
    LaunchedEffect(state.isCommandSent) {
        // Each non-null result shows its toast once and then asks the view model to clear the
        // flag; null means there is nothing to report.
        when (state.isCommandSent) {
            true -> {
                Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }

            false -> {
                Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT)
                    .show()
                viewModel.clearCommandSentFlag()
            }

            null -> {}
        }
    }

    // Enable firmware mode & get image info on entry to the view
    DisposableEffect(Unit) {
        viewModel.setFirmwareMode(true)
        viewModel.getCurrentImageInfo()

        onDispose {
            // Disable firmware mode on exit from the view
            viewModel.setFirmwareMode(false)
            // The OTA command is cleared right after leaving firmware mode, on every exit from this
            // view.
            viewModel.clearOTACurrentCommand()
        }
    }

    // Back handler, enabled while firmware loads, so system back can't leave the view mid-upload
    BackHandler(state.isOTAFirmwareLoading) {
        // The handler is enabled only while loading, and at that moment this check is false, so
        // the back press is consumed without navigating. When not loading the handler is disabled
        // and back follows the normal dispatcher.
        if (!state.isOTAFirmwareLoading) {
            onBackClick()
        }
    }

}

/**
 * Queries the Uri with no projection and reads DISPLAY_NAME from the first row; use closes the
 * cursor. A null cursor or an empty result gives "Unknown", and getColumnIndexOrThrow throws if
 * the provider has no such column.
 */
private fun getFileNameFromUri(context: Context, uri: Uri): String {
    val cursor = context.contentResolver.query(uri, null, null, null, null)
    val name = cursor?.use {
        if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) else null
    }
    return name ?: "Unknown"
}

/**
 * Previews build the view model on a bare Application at three screen sizes. This one is a Pixel 7.
 */
@Preview(
    device = Devices.PIXEL_7,
    showSystemUi = true,
)
/**
 * Builds a fresh view model for each preview render, so no device is connected and the state shows
 * its initial values.
 */
@Composable
fun BmsSensorFirmwareViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BmsSensorFirmwareView(
            viewModel = BmsSharedViewModel(Application()),
        )
    }
}

@Preview(
    device = Devices.PIXEL,
    showSystemUi = true,
)
/**
 * Same setup as the Pixel 7 preview, rendered on the smaller Pixel screen to check that the layout
 * fits.
 */
@Composable
fun BmsSensorFirmwareViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BmsSensorFirmwareView(
            viewModel = BmsSharedViewModel(Application()),
        )
    }
}

@Preview(
    device = Devices.PIXEL_7_PRO,
    showSystemUi = true,
)
/**
 * Same setup again on the larger Pixel 7 Pro, where the 500dp width cap keeps the content column
 * centred.
 */
@Composable
fun BmsSensorFirmwareViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BmsSensorFirmwareView(
            viewModel = BmsSharedViewModel(Application()),
        )
    }
}

/*
 * Renders the sensor's firmware update screen and starts an over-the-air update through the shared
 * view model. The user picks a .hex file with the system content picker, after a storage
 * permission request; the chosen Uri and its display name sit in remembered state, and confirming
 * a dialog hands the Uri to the view model. The MAC, firmware version, chip type, loading flag,
 * errors and connection state all come from the view model's collected UI state. Effects keyed on
 * that state refresh image info on connect, clear a finished command and show toasts for sent
 * commands. Entering the screen sets firmware mode, and leaving it passes the view model to
 * onDisposeFirmwareMode.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.firmware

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
import com.gardato.arnavisensorconfigurator.compose.bas.navigationBar.BasSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ErrorDialogView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Holds the runtime permissions checked before reading a firmware file; there is one entry, so the
 * all-check below reduces to a single check.
 */
val STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE,
)

/**
 * Returns true only when every listed permission is currently granted to the context. An empty
 * list would give true, because all over no elements is true.
 */
fun haveAllPermissions(context: Context): Boolean {
    return STORAGE_PERMISSIONS.all {
        context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * Hosts the whole screen. A Scaffold draws the top bar, the bottom navigation and the scrolling
 * content. Dialogs and the connection overlay are later children of the outer Box, so they are
 * drawn on top of the Scaffold. While isOTAFirmwareLoading is true, the back button, the system
 * back handler, the file button and the upload button are all disabled. The bottom bar is also
 * covered, so the user cannot leave mid-update.
 */
@Composable
fun BasSensorFirmwareView(
    viewModel: BasSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onBackClick: () -> Unit = {}
) {
    // Collection follows the lifecycle, so updates stop while the screen is below STARTED and
    // resume with the latest value.
    val sharedUiState by viewModel.sharedUiState.collectAsStateWithLifecycle()

    val context = LocalContext.current

    var isShowConfirmDialog by remember { mutableStateOf(false) }
    // fileUri and fileName are always set together or cleared together in the picker callback. So
    // a non-null fileName implies a usable fileUri, and the confirm action depends on that.
    var fileUri by remember { mutableStateOf<Uri?>(null) }
    var fileName by remember { mutableStateOf<String?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Seeded from the current grant state and overwritten with each permission result.
    var isAllPermissionsGranted by remember { mutableStateOf(haveAllPermissions(context)) }

    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // A missing cursor, an empty cursor or a null display name all yield "Unknown", which
            // then fails the extension test below.
            val name = getFileNameFromUri(context, it)
            // The match ignores case: "fw.HEX" is accepted, while "fw.bin" is rejected and also
            // clears any earlier valid selection. A cancelled picker returns null and leaves the
            // previous selection unchanged.
            if (name.endsWith(".hex", ignoreCase = true)) {
                fileName = name
                fileUri = it
            } else {
                fileName = null
                fileUri = null
                errorMessage = "Выберите файл с расширением .hex"
            }
        }
    }

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        isAllPermissionsGranted = permissions.values.all { it }
        if (isAllPermissionsGranted) {
            // The MIME filter is a generic binary type; the .hex check in the picker callback is
            // what actually decides acceptance.
            filePickerLauncher.launch("application/octet-stream")
        } else {
            Toast.makeText(context, "Необходимо разрешение на чтение файлов", Toast.LENGTH_SHORT)
                .show()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            colorResource(R.color.secondary)
                        )
                        .padding(top = 10.dp, bottom = 10.dp),
                ) {
                    // Uses a transparent container in both the enabled and disabled states, so
                    // only the icon content changes while loading.
                    Button(
                        onClick = onBackClick,
                        enabled = !sharedUiState.isOTAFirmwareLoading,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                    ) {
                        BackIcon(sharedUiState)
                    }
                    Text(
                        text = "ПРОШИВКА УСТРОЙСТВА",
                        color = Color.Black,
                        fontSize = 18.sp,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            },
            bottomBar = {
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    BasSensorNavigationBarView(2, onMainClick = onMainClick, onSettingsClick = onSettingsClick)
                    if (sharedUiState.isOTAFirmwareLoading) {
                        // Drawn after the navigation bar inside the same Box, so it stacks above
                        // it and dims it by half.
                        Box(Modifier
                            .fillMaxWidth()
                            .height(80.dp)
                            .background(Color.Black.copy(alpha = 0.5f))
                            .pointerInput(Unit) {
                                // Consume all pointer events within this Box
                                // This prevents touches from passing through to elements below
                            })
                    }
                }
            }
        ) { innerPadding ->
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding()
                    ),
            ) {
                // The content scrolls vertically and is capped at 500 dp, centred at the top. On a
                // tablet, it stays a narrow centred column instead of spanning the screen.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(Modifier.height(25.dp))
                        Column(
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(15.dp)
                        ) {
                            Row {
                                Text(
                                    text = "MAC",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.sensorAddress,
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row {
                                Text(
                                    text = "Версия ПО",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(Modifier.weight(1f))
                                // Locale.US forces a dot as the decimal separator whatever the
                                // device locale. One decimal place is kept, so 3.14 shows as
                                // "3.1".
                                Text(
                                    text = String.format(Locale.US, "%.1f", sharedUiState.sensorFwValue),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row {
                                Text(
                                    text = "Тип чипа",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.OTAChipType,
                                    color = colorResource(R.color.text1),
                                )
                            }
                        }
                        Spacer(Modifier.height(25.dp))
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = fileName ?: "Файл не выбран",
                                color = colorResource(R.color.text1),
                            )
                            Spacer(Modifier.weight(1f))
                            // Android 13+ never grants READ_EXTERNAL_STORAGE, so there the picker
                            // opens without it; below, permissions are checked fresh on each tap
                            // rather than read from isAllPermissionsGranted.
                            Button(
                                onClick = BasSensorFirmwareViewPickFileAction(filePickerLauncher, context, launcher)(),
                                enabled = !sharedUiState.isOTAFirmwareLoading,
                                shape = MaterialTheme.shapes.small,
                                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 10.dp)
                            ) {
                                ChooseFileLabel()
                            }
                        }
                        Spacer(Modifier.height(30.dp))
                        // All four conditions must hold. For example, with a file chosen but
                        // OTAChipType equal to the string "Unknown", the button stays disabled.
                        val isUploadEnabled = fileName != null &&
                                !sharedUiState.isOTAFirmwareLoading &&
                                sharedUiState.OTAChipType != "Unknown" &&
                                sharedUiState.OTAImageType != "Unknown"
                        Button(
                            onClick = { isShowConfirmDialog = true },
                            enabled = isUploadEnabled,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.green),
                                disabledContainerColor = colorResource(R.color.green).copy(alpha = 0.5f)
                            ),
                            shape = MaterialTheme.shapes.small,
                            modifier = Modifier
                                .widthIn(max = 290.dp)
                                .fillMaxWidth(),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp),
                        ) { UploadLabel(sharedUiState) }
                    }
                }
            }
        }
        Column {
            // The picker's own error and the view model's OTA error are separate slots. Both can
            // be shown at once, and each is dismissed through its own path.
            errorMessage?.let {
                ErrorDialogView(
                    errorText = it,
                    onCloseEvent = {
                        errorMessage = null
                    }
                )
            }
            sharedUiState.OTAErrorMessage?.let {
                ErrorDialogView(
                    errorText = it,
                    onCloseEvent = {
                        viewModel.dismissOTAErrorMessage()
                    }
                )
            }
            if (isShowConfirmDialog) {
                // The first lambda handles cancel and the second handles confirm. The dialog flag
                // is cleared in both, so it closes before the update starts.
                ConfirmDialogView({
                    isShowConfirmDialog = false
                }, {
                    isShowConfirmDialog = false
                    // The dialog only opens from the upload button, which needs a non-null
                    // fileName, so fileUri was set together with it.
                    viewModel.startOTALoading(context, fileUri!!)
                }, "Вы уверены, что хотите загрузить прошивку?")
            }
        }
        // Shown as the Box's last child, so it covers the whole screen while a connection is being
        // made. Its callback uses the same back action as the top bar.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            viewModel.clearOTACurrentCommand()
            DeviceConnectionView(sharedUiState.isRequestServices) { onBackClick() }
        }
    }
    // Reruns on every change of connection state. Image info is requested again only when the
    // state reaches CONNECTED, for example after a reconnect.
    LaunchedEffect(sharedUiState.connectionState) {
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTED) {
            viewModel.getCurrentImageInfo()
        }
    }
    LaunchedEffect(sharedUiState.OTACurrentCommand) {
        // If the command changes within the 2000 ms wait, this effect is cancelled and restarted,
        // so the clear call is skipped for the old END.
        if (sharedUiState.OTACurrentCommand == OTACommand.END) {
            delay(2000)
            viewModel.clearOTACurrentCommand()
        }
    }
    LaunchedEffect(sharedUiState.isCommandSent) {
        // The effect reruns only when the flag's value changes. Two identical results in a row
        // would therefore show one toast, unless the flag is moved off that value in between. null
        // stands for "no result to report".
        when (sharedUiState.isCommandSent) {
            true -> {
                Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag() // Очищаем флаг после показа
            }

            false -> {
                Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag() // Очищаем флаг после показа
            }

            null -> {}

        }
    }
    // The Unit key runs this once when the screen enters composition, and runs the dispose block
    // once when it leaves.
    DisposableEffect(Unit) {
        viewModel.setFirmwareMode(true)
        // Requests image info on entry, without waiting for a connection-state change.
        viewModel.getCurrentImageInfo()
        onDispose { onDisposeFirmwareMode(viewModel) }
    }
    BackHandler {
        // Uses the same guard as the top bar's back button, so system back does nothing during a
        // firmware load.
        if (!sharedUiState.isOTAFirmwareLoading){
            onBackClick()
        }
    }
}

/**
 * Looks up the provider's display name for the Uri. It falls back to "Unknown" when there is no
 * cursor or no row. getColumnIndexOrThrow throws if the provider returns no display-name column.
 * use closes the cursor even on the early return.
 */
private fun getFileNameFromUri(context: Context, uri: Uri): String {
    context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            return cursor.getString(columnIndex) ?: "Unknown"
        }
    }
    return "Unknown"
}

/**
 * Renders the same screen twice, once on the default phone device and once on a tablet.
 */
@Preview(showBackground = true)
@Preview(showBackground = true, device = Devices.TABLET)
@Composable
fun BasSensorFirmwareViewPreview() {
    ArnaviSensorConfiguratorTheme {
        PreviewContent()
    }
}

@Preview(showBackground = true)
@Composable
fun BasSensorFirmwareViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        SmallPreviewContent()
    }
}

/**
 * Fixes the canvas at 330 by 450 dp to check the layout in a small area.
 */
@Preview(showBackground = true, widthDp = 330, heightDp = 450)
@Composable
fun BasSensorFirmwareViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BigPreviewContent()
    }
}

// Content of the file picker button
@Composable
fun ChooseFileLabel() {
    // The text colour uses the same green resource as the upload button's container.
    Text(
        text = "\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0444\u0430\u0439\u043b",
        color = colorResource(R.color.green),
        fontSize = 15.sp
    )
}

// Previews built on a bare Application
@Composable
fun PreviewContent() {
    // All three preview content functions build an identical screen. Only the preview annotations
    // above differ.
    BasSensorFirmwareView(BasSharedViewModel(Application()))
}

@Composable
fun SmallPreviewContent() {
    BasSensorFirmwareView(BasSharedViewModel(Application()))
}

@Composable
fun BigPreviewContent() {
    BasSensorFirmwareView(BasSharedViewModel(Application()))
}

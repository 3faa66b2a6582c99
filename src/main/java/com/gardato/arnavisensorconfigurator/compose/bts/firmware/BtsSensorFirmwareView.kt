/*
 * Compose screen for flashing a sensor's firmware over OTA, driven by a shared view model whose
 * sharedUiState it observes and whose methods it calls. The user taps the picker button, and a
 * granted storage permission leads to the system file picker. A file whose name ends in .hex is
 * kept in local state, and a confirmation dialog then hands its Uri to viewModel.startOTALoading.
 * While sharedUiState.isOTAFirmwareLoading is true, system back, the top back button, the picker,
 * the flash button and the navigation bar are all disabled or blocked. Effects put the view model
 * in firmware mode on entry, re-request image info on reconnection, and clear transient OTA and
 * command flags after reacting to them.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bts.navigationBar.BtsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ErrorDialogView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Holds only READ_EXTERNAL_STORAGE, so haveAllPermissions checks that single permission.
 */
val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

/**
 * Returns true only when every entry of STORAGE_PERMISSIONS is granted for the given context; an
 * empty array would give true.
 */
fun haveAllPermissions(context: Context): Boolean = STORAGE_PERMISSIONS.all {
    context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
}

@Composable
fun BtsSensorFirmwareView(
    viewModel: BtsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onBackClick: () -> Unit = {}
) {
    // Collection pauses when the lifecycle drops below STARTED; every read of sharedUiState below
    // recomposes when the state changes.
    val sharedUiState by viewModel.sharedUiState.collectAsStateWithLifecycle()

    // Локальное состояние UI
    val context = LocalContext.current
    var isShowConfirmDialog by remember { mutableStateOf(false) }
    var fileUri: Uri? by remember { mutableStateOf(null) }
    var fileName: String? by remember { mutableStateOf(null) }
    var errorMessage: String? by remember { mutableStateOf(null) }
    // Computed once at first composition; afterwards only the permission result callback changes
    // it.
    var isAllPermissionsGranted by remember { mutableStateOf(haveAllPermissions(context)) }

    // GetContent delivers null when the user cancels, and the let block then leaves the previous
    // selection untouched.
    val filePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let {
            val name = getFileNameFromUri(context, it)
            // Matching ignores case, so "sensor_fw.HEX" is accepted while "sensor_fw.bin" and the
            // "Unknown" fallback name are rejected.
            if (name.endsWith(".hex", ignoreCase = true)) {
                fileUri = it
                fileName = name
            } else {
                // fileUri and fileName are always set or cleared together, and the confirm
                // handler's fileUri!! depends on that pairing.
                fileUri = null
                fileName = null
                errorMessage = "Выберите файл с расширением .hex"
            }
        }
    }

    // Kotlin's all returns true on an empty result map, so an empty callback counts as granted.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionsState ->
        isAllPermissionsGranted = permissionsState.values.all { it }
        if (!isAllPermissionsGranted) {
            Toast.makeText(context, "Необходимо разрешение на чтение файлов", Toast.LENGTH_SHORT)
                .show()
        } else {
            // The picker opens straight after a grant with an octet-stream MIME filter, so the
            // extension check above still does the real filtering.
            filePickerLauncher.launch("application/octet-stream")
        }
    }

    // The handler stays enabled, so system back is consumed even during loading and simply does
    // nothing until isOTAFirmwareLoading turns false.
    BackHandler {
        if (!sharedUiState.isOTAFirmwareLoading) {
            onBackClick()
        }
    }

    // Инициализация экрана
    DisposableEffect(Unit) {
        // The Unit key runs this block once when the screen enters composition; the
        // DisposableEffectResult returned by FirmwareModeDisposable supplies the cleanup run when
        // it leaves.
        viewModel.setFirmwareMode(true) // Устанавливаем режим прошивки
        viewModel.getCurrentImageInfo()
        FirmwareModeDisposable(viewModel)
    }

    // Обработка успешного подключения
    LaunchedEffect(sharedUiState.connectionState) {
        // The effect restarts on every connection state change, but image info is requested only
        // on transitions into CONNECTED.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTED) {
            viewModel.getCurrentImageInfo()
        }
    }

    // Обработка завершения OTA
    LaunchedEffect(sharedUiState.OTACurrentCommand) {
        if (sharedUiState.OTACurrentCommand == OTACommand.END) {
            // If OTACurrentCommand changes within these 2000 ms, the coroutine is cancelled and
            // clearOTACurrentCommand is not called for this END.
            delay(2000L)
            viewModel.clearOTACurrentCommand()
        }
    }

    // Тосты для команд
    LaunchedEffect(sharedUiState.isCommandSent) {
        // isCommandSent is tri-state; true and false each show a toast and then call
        // clearCommandSentFlag, null does nothing, and the effect reruns only when the value
        // changes.
        when (sharedUiState.isCommandSent) {
            true -> {
                Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }

            false -> {
                Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT).show()
                viewModel.clearCommandSentFlag()
            }

            null -> {}
        }
    }

    // Scaffold
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Disabled during loading, the same rule BackHandler applies to system back;
                    // the icon tint switches to gray to match.
                    Button(
                        onClick = { onBackClick() },
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        enabled = !sharedUiState.isOTAFirmwareLoading,
                        contentPadding = PaddingValues(0.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        )
                    ) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = null,
                            tint = if (sharedUiState.isOTAFirmwareLoading) Color.Gray else Color.Black
                        )
                    }

                    Text(
                        text = "ПРОШИВКА УСТРОЙСТВА",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                Box(contentAlignment = Alignment.TopStart) {
                    // Index 2 marks this screen as the selected tab.
                    BtsSensorNavigationBarView(
                        selectedIndex = 2,
                        onMainClick = onMainClick,
                        onSettingsClick = onSettingsClick
                    )

                    // Блокировка взаимодействия с навигационной панелью
                    if (sharedUiState.isOTAFirmwareLoading) {
                        // Drawn after the navigation bar inside the same Box, this 80 dp
                        // translucent layer sits on top of it and swallows input; it exists only
                        // while loading.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(80.dp)
                                .background(Color.Black.copy(alpha = 0.5f))
                                .pointerInput(Unit) {
                                    awaitPointerEventScope {
                                        // The endless loop consumes every pointer change; it ends
                                        // when the Box leaves composition and the pointerInput
                                        // coroutine is cancelled.
                                        while (true) {
                                            awaitPointerEvent().changes.forEach { it.consume() }
                                        }
                                    }
                                }
                        )
                    }
                }
            }
        ) { innerPadding ->
            // Контент
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding()
                    )
            ) {
                // Основной контент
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
                        Spacer(modifier = Modifier.height(25.dp))

                        // Информация о датчике
                        Column(
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(15.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(verticalAlignment = Alignment.Top) {
                                Text(
                                    text = "MAC",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.sensorAddress,
                                    color = colorResource(R.color.text1)
                                )
                            }

                            Row(verticalAlignment = Alignment.Top) {
                                Text(
                                    text = "Версия ПО",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    String.format(
                                        Locale.US,
                                        "%.1f",
                                        sharedUiState.sensorFwValue
                                    ),
                                    color = colorResource(R.color.text1)
                                )
                            }

                            Row(verticalAlignment = Alignment.Top) {
                                Text(
                                    text = "Тип чипа",
                                    color = colorResource(R.color.text1)
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.OTAChipType,
                                    color = colorResource(R.color.text1)
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(25.dp))

                        // Выбор файла
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = fileName ?: "Файл не выбран",
                                color = colorResource(R.color.text1)
                            )
                            Spacer(modifier = Modifier.weight(1f))
                            // FilePickAction is evaluated during composition with both launchers
                            // and the context, and its result serves as the click handler.
                            Button(
                                onClick = FilePickAction(filePickerLauncher, context, permissionLauncher),
                                enabled = !sharedUiState.isOTAFirmwareLoading,
                                shape = MaterialTheme.shapes.small,
                                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 10.dp)
                            ) {
                                Text(text = "Выбрать")
                            }
                        }

                        Spacer(modifier = Modifier.height(30.dp))

                        // Кнопка "Прошить"
                        val isReadyToFlash = fileName != null &&
                                !sharedUiState.isOTAFirmwareLoading &&
                                sharedUiState.OTAChipType != "Unknown" &&
                                sharedUiState.OTAImageType != "Unknown"

                        Button(
                            onClick = { isShowConfirmDialog = true },
                            modifier = Modifier
                                .widthIn(max = 290.dp)
                                .fillMaxWidth(),
                            enabled = isReadyToFlash,
                            shape = MaterialTheme.shapes.small,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.green),
                                disabledContainerColor = colorResource(R.color.green)
                                    .copy(alpha = 0.5f)
                            ),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
                        ) {
                            // The label becomes a 20 dp spinner while loading; the button is
                            // disabled then because isReadyToFlash is false.
                            if (sharedUiState.isOTAFirmwareLoading) {
                                CircularProgressIndicator(modifier = Modifier.size(20.dp))
                            } else {
                                Text(text = "Прошить")
                            }
                        }
                    }
                }
            }
        }

        // Диалоги и индикаторы
        Column(
            horizontalAlignment = Alignment.Start
        ) {
            // Диалог ошибки выбора файла
            errorMessage?.let {
                // Shows picker errors such as a wrong extension; closing it clears the local
                // message.
                ErrorDialogView(
                    errorText = it,
                    onCloseEvent = { errorMessage = null }
                )
            }

            // Диалог ошибки OTA
            sharedUiState.OTAErrorMessage?.let {
                // Driven by view model state; dismissOTAErrorMessage is the only way this dialog
                // closes from here.
                ErrorDialogView(
                    errorText = it,
                    onCloseEvent = { viewModel.dismissOTAErrorMessage() }
                )
            }

            // Диалог подтверждения прошивки
            if (isShowConfirmDialog) {
                // The dialog only opens from the flash button, which needs fileName non-null;
                // because fileName and fileUri are paired, fileUri is set whenever the dialog
                // appears.
                ConfirmDialogView(
                    onCloseEvent = { isShowConfirmDialog = false },
                    onConfirmEvent = {
                        isShowConfirmDialog = false
                        viewModel.startOTALoading(
                            context,
                            fileUri!!
                        )
                    },
                    text = "Вы уверены, что хотите загрузить прошивку?"
                )
            }

            // Индикатор подключения
            if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
                viewModel.clearOTACurrentCommand()
                // isRequestServices selects the indicator's second step. Back from this view calls
                // onBackClick directly, without the loading check used elsewhere.
                DeviceConnectionView(
                    isSecondStep = sharedUiState.isRequestServices,
                    onBackClick = { onBackClick() }
                )
            }
        }
    }
}

// Вспомогательные функции
private fun getFileNameFromUri(context: Context, uri: Uri): String {
    // The query asks for all columns and reads DISPLAY_NAME from the first row;
    // getColumnIndexOrThrow throws if the provider lacks that column, and use closes the cursor on
    // every path.
    val fileName = context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
        } else {
            null
        }
    }
    // A null cursor or an empty result both give "Unknown", which fails the .hex check and so
    // triggers the error dialog.
    return fileName ?: "Unknown"
}

// Preview
@Preview(showBackground = true)
@Composable
fun BtsSensorFirmwareViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // Previews build a fresh view model from a bare Application() rather than receiving one
        // from navigation.
        BtsSensorFirmwareView(viewModel = BtsSharedViewModel(Application()))
    }
}

/**
 * The 320 dp width exercises the narrow layout, where the 15 dp side padding and the MAC row leave
 * little room.
 */
@Preview(showBackground = true, widthDp = 320)
@Composable
fun BtsSensorFirmwareViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorFirmwareView(viewModel = BtsSharedViewModel(Application()))
    }
}

/**
 * At 720 dp the content Column is capped by widthIn at 500 dp and centered, so the extra width
 * stays empty.
 */
@Preview(showBackground = true, widthDp = 720)
@Composable
fun BtsSensorFirmwareViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorFirmwareView(viewModel = BtsSharedViewModel(Application()))
    }
}

/*
 * Shows an OTA firmware screen for the sensor: the user picks a `.hex` file, sees the MAC,
 * firmware version and chip type from the shared view model's state, and starts the upload after
 * confirming it in a dialog. The picked file lives only in local remembered state (`fileUri`,
 * `fileName`) until the confirm dialog passes `fileUri` to `startOTALoading`. From then on,
 * `isOTAFirmwareLoading` in `sharedUiState` drives the rest of the screen: it disables the back
 * and file buttons, swaps icons for spinners, covers the navigation bar and makes the system back
 * press do nothing. Firmware mode is switched on when the screen enters composition and off when
 * it leaves, and image info is requested both on entry and whenever the connection reaches
 * CONNECTED.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.firmware

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ErrorDialogView
import com.gardato.arnavisensorconfigurator.compose.hls.navigationBar.HlsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTAChipType
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.enums.OTAImageType
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Экран прошивки сенсора по OTA.
 *
 * Основные обязанности:
 *  - выбор `.hex` файла через [ActivityResultContracts.GetContent];
 *  - отображение MAC, версии ПО и типа чипа из sharedUiState;
 *  - запуск OTA через [HlsSharedViewModel.startOTALoading] после подтверждения;
 *  - обработка обратной кнопки с защитой от перехода во время активной прошивки;
 *  - overlay над navigationBar во время OTA.
 */
@Composable
fun HlsSensorFirmwareView(
    viewModel: HlsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onTableClick: () -> Unit = {},
    onBackClick: () -> Unit = {}
) {
    // Collects the shared state only while the lifecycle is at least STARTED, and each new value
    // recomposes the whole screen.
    val sharedUiState by viewModel.sharedUiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    var isShowConfirmDialog by remember { mutableStateOf(false) }
    var fileUri by remember { mutableStateOf<Uri?>(null) }
    var fileName by remember { mutableStateOf<String?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Computed once on first composition. After that it changes only through the permission
    // launcher's callback, so a permission granted elsewhere is not seen until the screen is
    // recreated.
    var isAllPermissionsGranted by remember { mutableStateOf(haveAllPermissions(context)) }

    // A cancelled picker returns a null uri, which `uri?.let` ignores, so the previous selection
    // and file name stay as they were.
    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let {
            // A uri whose name cannot be read comes back as "Unknown". That has no `.hex` suffix,
            // so it ends in the error branch.
            val name = getFileNameFromUri(context, uri)
            // The check ignores case: "sensor_fw.HEX" is accepted, while "sensor_fw.bin" is
            // rejected.
            if (name.endsWith(".hex", ignoreCase = true)) {
                fileUri = uri
                fileName = name
            } else {
                // Both values are cleared together. The load button checks only `fileName`, so
                // this keeps a stale `fileUri` from outliving a rejected pick.
                fileUri = null
                fileName = null
                errorMessage = "Выберите файл с расширением .hex"
            }
        }
    }

    // `all` on an empty result map returns true, so an empty result counts as granted and goes on
    // to open the picker.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        isAllPermissionsGranted = result.values.all { it }
        if (!isAllPermissionsGranted) {
            Toast.makeText(context, "Необходимо разрешение на чтение файлов", Toast.LENGTH_SHORT).show()
        } else {
            // The picker is asked for the MIME type "application/octet-stream", and the `.hex`
            // suffix is still checked in its callback.
            filePickerLauncher.launch("application/octet-stream")
        }
    }

    // Children of this Box are stacked in order: the Scaffold first, then the dialogs, then the
    // connection overlay, so later ones draw on top.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp)
                ) {
                    // Disabled during OTA, and its arrow is replaced by a spinner, so the loading
                    // state shows in the top bar.
                    Button(
                        onClick = { onBackClick() },
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        enabled = !sharedUiState.isOTAFirmwareLoading,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        ),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        if (sharedUiState.isOTAFirmwareLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(35.dp),
                                color = Color(0xFFC0C0C0),
                                strokeWidth = 3.dp
                            )
                        } else {
                            Image(
                                painter = painterResource(id = R.drawable.back_arrow),
                                modifier = Modifier
                                    .size(30.dp),
                                contentDescription = "Back Icon",
                                colorFilter = ColorFilter.tint(Color.Black)
                            )
                        }
                    }
                    Text(
                        modifier = Modifier.align(Alignment.Center),
                        text = "ПРОШИВКА УСТРОЙСТВА",
                        fontSize = 18.sp,
                        color = Color.Black
                    )
                }
            },
            bottomBar = {
                Box {
                    // `selectedIndex` 3 marks this screen's tab as the selected one in the
                    // navigation bar.
                    HlsSensorNavigationBarView(
                        selectedIndex = 3,
                        onMainClick = onMainClick,
                        onSettingsClick = onSettingsClick,
                        onTableClick = onTableClick
                    )

                    // The translucent 80 dp box sits over the navigation bar only while loading.
                    // When loading ends it leaves composition and the bar becomes usable again.
                    if (sharedUiState.isOTAFirmwareLoading) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(80.dp)
                                .background(Color.Black.copy(alpha = 0.5f))
                                .pointerInput(Unit) {
                                    // Перехватываем все касания над navigation bar во время OTA.
                                    awaitPointerEventScope {
                                        // The loop never exits on its own; it ends when the
                                        // pointerInput coroutine is cancelled as the overlay
                                        // leaves composition.
                                        while (true) {
                                            val event = awaitPointerEvent()
                                            // Consuming every change stops taps and drags from
                                            // reaching the navigation bar drawn underneath.
                                            event.changes.forEach { it.consume() }
                                        }
                                    }
                                }
                        )
                    }
                }
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
            ) {
                // Scrolls when the content is taller than the screen, and is capped at 500 dp wide
                // and centred on wide screens.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Spacer(modifier = Modifier.height(25.dp))

                        Column(
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(15.dp)
                        ) {
                            // The weighted Spacer takes all free width, so each row puts its label
                            // on the left and its value on the right.
                            Row { Text("MAC", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.weight(1f)) // отодвигает второй Text к правому краю
                                Text(sharedUiState.sensorAddress, color = colorResource(R.color.text1)) }
                            Row { Text("Версия ПО", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.weight(1f))
                                // Locale.US forces a dot as the decimal separator whatever the
                                // device locale; a value of 1.04 is shown as "1.0".
                                Text(String.format(Locale.US, "%.1f", sharedUiState.sensorFwValue), color = colorResource(R.color.text1)) }
                            Row { Text("Тип чипа", color = colorResource(R.color.text1))
                                Spacer(modifier = Modifier.weight(1f))
                                // The chip type is held as a string and is compared below against
                                // the enum constant's name.
                                Text(sharedUiState.OTAChipType, color = colorResource(R.color.text1)) }
                        }

                        Spacer(modifier = Modifier.height(25.dp))

                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(fileName ?: "Файл не выбран", color = colorResource(R.color.text1))
                            Spacer(modifier = Modifier.weight(1f))
                            Button(
                                onClick = LaunchFilePickerAction(filePickerLauncher, context, launcher),
                                enabled = !sharedUiState.isOTAFirmwareLoading,
                                shape = MaterialTheme.shapes.small,
                                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 10.dp)
                            ) {
                                Text("Выбрать файл", modifier = Modifier.padding(horizontal = 15.dp))
                            }
                        }

                        Spacer(modifier = Modifier.height(30.dp))

                        // For example, a chosen file with the chip type still "Unknown" leaves the
                        // button disabled until the view model reports a known chip and image
                        // type.
                        val isLoadEnabled = !sharedUiState.isOTAFirmwareLoading &&
                                fileName != null &&
                                sharedUiState.OTAChipType != OTAChipType.Unknown.name &&
                                sharedUiState.OTAImageType != OTAImageType.Unknown.name

                        // Only opens the confirm dialog; nothing is uploaded until the user
                        // confirms.
                        Button(
                            onClick = { isShowConfirmDialog = true },
                            modifier = Modifier
                                .widthIn(max = 290.dp)
                                .fillMaxWidth(),
                            enabled = isLoadEnabled,
                            shape = MaterialTheme.shapes.small,
                            colors =
                                ButtonDefaults.buttonColors(
                                    containerColor = colorResource(R.color.green),
                                    disabledContainerColor = colorResource(R.color.green).copy(alpha = 0.5f)
                                ),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
                        ) {
                            if (sharedUiState.isOTAFirmwareLoading) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    color = Color(0xFFFAFAFA),
                                    strokeWidth = 2.dp
                                )
                            } else {
                                // Passes the collected State object itself rather than its value,
                                // so `HlsFirmwareStatusText` reads the state on its own.
                                HlsFirmwareStatusText(viewModel.sharedUiState.collectAsStateWithLifecycle())
                            }
                        }
                    }
                }
            }
        }

        // Placed after the Scaffold in the outer Box, so these dialogs draw above the screen
        // content.
        Column(horizontalAlignment = Alignment.Start) {
            // Локальная ошибка (валидация выбора файла)
            errorMessage?.let {
                // A file validation error is closed by clearing the local message, which removes
                // the dialog on the next recomposition.
                ErrorDialogView(errorText = it, onCloseEvent = { errorMessage = null })
            }

            // OTA-ошибки из ViewModel
            sharedUiState.OTAErrorMessage?.let {
                // An OTA error is owned by the view model, so closing it goes through
                // `dismissOTAErrorMessage` instead of local state.
                ErrorDialogView(errorText = it, onCloseEvent = { viewModel.dismissOTAErrorMessage() })
            }

            if (isShowConfirmDialog) {
                // `fileUri!!` relies on the load button being enabled only when `fileName` is
                // non-null. The picker callback sets and clears `fileName` and `fileUri` together.
                ConfirmDialogView(
                    onCloseEvent = { isShowConfirmDialog = false },
                    onConfirmEvent = {
                        isShowConfirmDialog = false
                        viewModel.startOTALoading(context, fileUri!!)
                    },
                    text = "Вы уверены, что хотите загрузить прошивку?"
                )
            }
        }

        // While connecting, a full-screen connection view is drawn over everything. Its back
        // action calls the same `onBackClick` as the top bar.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTING) {
            // This call is in the composition body, not in an effect, so it runs again on every
            // recomposition while the state is CONNECTING.
            viewModel.clearOTACurrentCommand()
            DeviceConnectionView(
                isSecondStep = sharedUiState.isRequestServices,
                onBackClick = { onBackClick() }
            )
        }
    }

    /**
     * Получение данных хранилища образов при подключении устройства
     */
    LaunchedEffect(sharedUiState.connectionState) {
        // The effect restarts on every change of `connectionState`, but it only requests image
        // info when the new state is CONNECTED, for example after a reconnect.
        if (sharedUiState.connectionState == BleDeviceConnectionState.CONNECTED) {
            viewModel.getCurrentImageInfo()
        }
    }

    // Keyed on the command, so if it changes within the 2 seconds the effect is cancelled and
    // `clearOTACurrentCommand` is not called from here.
    LaunchedEffect(sharedUiState.OTACurrentCommand) {
        when (sharedUiState.OTACurrentCommand) {
            OTACommand.END -> {
                // После завершения OTA через 2 секунды сбрасываем текущую команду.
                delay(2000)
                viewModel.clearOTACurrentCommand()
            }
            else -> Unit
        }
    }

    // Three cases: true and false each show a toast and then call `clearCommandSentFlag`, while
    // null does nothing. Any change of the key restarts the effect.
    LaunchedEffect(sharedUiState.isCommandSent) {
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

    // При входе включаем режим прошивки и запрашиваем информацию об образе.
    DisposableEffect(Unit) {
        // Runs once when the screen enters composition; `onDispose` switches firmware mode off
        // when it leaves, including on navigation away.
        viewModel.setFirmwareMode(true)
        // Requested on entry whatever the connection state is, in addition to the request made on
        // CONNECTED.
        viewModel.getCurrentImageInfo()
        onDispose {
            viewModel.setFirmwareMode(false)
        }
    }

    // The system back press is always intercepted here. During OTA it is swallowed, and otherwise
    // it goes to `onBackClick`.
    BackHandler {
        // Назад - только когда прошивка не выполняется.
        if (!sharedUiState.isOTAFirmwareLoading) {
            onBackClick()
        }
    }
}

/**
 * Извлекает имя файла из Uri picker'а.
 * Берём колонку `_display_name` через ContentResolver.
 */
private fun getFileNameFromUri(context: Context, uri: Uri): String {
    // Stays null unless a row is read, so a null cursor or an empty result both end in the
    // "Unknown" fallback.
    var name: String? = null
    // A null projection asks for all columns; the display name column is then looked up by name.
    val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
    cursor?.use {
        if (it.moveToFirst()) {
            // `getColumnIndexOrThrow` throws IllegalArgumentException when the cursor has no
            // display name column.
            name = it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
        }
    }
    return name ?: "Unknown"
}

/**
 * Разрешения на доступ к памяти устройства
 */
val STORAGE_PERMISSIONS =
    arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

/**
 * True only if every listed permission is granted; `checkSelfPermission` is checked for each entry
 * in `STORAGE_PERMISSIONS`.
 */
fun haveAllPermissions(context: Context): Boolean = STORAGE_PERMISSIONS.all {
    context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
}

/**
 * Each of the three previews builds the same screen with a view model from `viewModel()` and the
 * default callbacks.
 */
@Suppress("unused")
@Preview
@Composable
fun HlsSensorFirmwareViewPreview() = ArnaviSensorConfiguratorTheme {
    HlsSensorFirmwareView(viewModel = viewModel())
}

@Suppress("unused")
@Preview
@Composable
fun HlsSensorFirmwareViewSmallPreview() = ArnaviSensorConfiguratorTheme {
    HlsSensorFirmwareView(viewModel = viewModel())
}

@Suppress("unused")
@Preview
@Composable
fun HlsSensorFirmwareViewBigPreview() = ArnaviSensorConfiguratorTheme {
    HlsSensorFirmwareView(viewModel = viewModel())
}

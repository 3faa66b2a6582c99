/*
 * Shows the firmware update screen for a sensor: the device's MAC, firmware version and chip type
 * come from the shared view model's UI state, and the user picks a .hex file and confirms an
 * upload. A file passes through the storage permission request, the system content picker and a
 * file name check before its URI is kept in local state; the confirm dialog then hands that URI to
 * viewModel.startOTALoading. While isOTAFirmwareLoading is true, the back button, system back,
 * navigation bar and file picking are all blocked. Side effects turn firmware mode on when the
 * screen enters composition and off when it leaves, and request the current image info on entry
 * and on reconnect.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.firmware

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bls.navigationBar.BlsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.dialog.ConfirmDialogView
import com.gardato.arnavisensorconfigurator.compose.dialog.ErrorDialogView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.enums.OTAChipType
import com.gardato.arnavisensorconfigurator.enums.OTAImageType
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Storage permissions checked before opening the file picker; it holds a single entry, so the
 * check below reduces to that one permission.
 */
val STORAGE_PERMISSIONS = arrayOf(
    android.Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * Returns true only when every permission in STORAGE_PERMISSIONS is granted; all() on the array
 * stops at the first denied one.
 */
fun haveAllPermissions(context: Context): Boolean {
    return STORAGE_PERMISSIONS.all {
        context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    }
}

@Composable
fun BlsSensorFirmwareView (
    viewModel: BlsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onTableClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
)
{
    // Collected with the lifecycle, so collection pauses while the screen is below STARTED; each
    // read of .value in composition or an effect key makes the screen recompose when the view
    // model publishes new state.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()

    val context = LocalContext.current

    // Local screen state, held with remember, so it lasts only as long as this composition.
    // fileUri and fileName are always set together and cleared together in the picker callback, so
    // a non-null fileName means a URI was chosen.
    val isShowConfirmDialog = remember { mutableStateOf(false) }
    val fileUri = remember { mutableStateOf<Uri?>(null) }
    val fileName = remember { mutableStateOf<String?>(null) }
    val errorFileMessage = remember { mutableStateOf<String?>(null) }

    // Computed once when the screen is first composed and afterwards changed only by the
    // permission result callback.
    val isAllPermissionsGranted = remember { mutableStateOf(haveAllPermissions(context)) }

    // Queries the content resolver for the URI and reads DISPLAY_NAME from the first row. A null
    // cursor, an empty cursor or a null column value all end in "Unknown", which then fails the
    // .hex check; a cursor without that column makes getColumnIndexOrThrow throw.
    fun getFileNameFromUri(context: Context, uri: Uri): String {
        var result: String? = null
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
            }
        }
        if (result == null) {
            result = "Unknown"
        }
        return result
    }

    // GetContent delivers null when the user cancels, and then nothing changes, so an earlier
    // valid selection stays in place.
    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
    ) { uri: Uri? ->
        if (uri != null) {
            // The extension check uses the display name, not the MIME type: "fw.HEX" passes
            // because case is ignored, while "fw.hex.txt" and "Unknown" fail.
            val name = getFileNameFromUri(context, uri)

            //Если это файл с расширением .hex
            if (name.endsWith(".hex", ignoreCase = true)) {
                fileUri.value = uri
                fileName.value = name

                return@rememberLauncherForActivityResult
            }

            // A rejected file also discards any earlier valid selection, which disables the upload
            // button again.
            fileUri.value = null
            fileName.value = null

            // Setting this message makes the error dialog further down appear; closing it resets
            // the value to null.
            errorFileMessage.value = "Выберите файл с расширением .hex"
        }
    }

    // Runs after the system permission dialog. all() over an empty result map is true, so an empty
    // map also counts as granted. Only after a grant is the picker opened, filtered to the generic
    // binary MIME type.
    val permissionsLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestMultiplePermissions()) { perms ->
        isAllPermissionsGranted.value = perms.values.all { it }

        if (!isAllPermissionsGranted.value)
        {
            Toast.makeText(context, "Необходимо разрешение на чтение файлов", Toast.LENGTH_SHORT).show()

            return@rememberLauncherForActivityResult
        }

        filePickerLauncher.launch("application/octet-stream")
    }

    // Children are stacked in order, so the dialogs and the connection view declared after the
    // Scaffold are drawn on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Scaffold(
            topBar = {
                Box (
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(bottom = 10.dp, top = 10.dp),
                    contentAlignment = Alignment.TopStart
                )
                {
                    // Disabled during an upload, and the icon switches to its disabled variant to
                    // match; BackHandler below applies the same rule to system back.
                    Button(
                        onClick = { onBackClick() },
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(50.dp)
                            .height(40.dp),
                        enabled = !sharedUiState.value.isOTAFirmwareLoading,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                        ),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Image (
                            painter = if (sharedUiState.value.isOTAFirmwareLoading)
                                painterResource(R.drawable.ic_button_back_disable)
                            else
                                painterResource(R.drawable.ic_button_back),
                            contentDescription = null
                        )
                    }

                    Text(
                        text = "ПРОШИВКА УСТРОЙСТВА",
                        modifier = Modifier
                            .align(Alignment.Center),
                        color = Color.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                Box(
                    contentAlignment = Alignment.TopStart
                )
                {
                    BlsSensorNavigationBarView(
                        selectedIndex = 3,
                        onMainClick = onMainClick,
                        onSettingsClick = onSettingsClick,
                        onTableClick = onTableClick,
                    )

                    // This 80 dp box is declared after the navigation bar inside the same Box, so
                    // it covers the bar while loading and swallows its taps.
                    if (sharedUiState.value.isOTAFirmwareLoading) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(80.dp)
                                .background(Color.Black.copy(alpha = 0.5f))
                                .pointerInput(Unit) {
                                    // Поглощает касание, не пропуская его ниже
                                    awaitPointerEventScope {
                                        // The loop never returns by itself; it ends only when this
                                        // modifier leaves composition, that is, once
                                        // isOTAFirmwareLoading turns false.
                                        while (true) {
                                            awaitPointerEvent()
                                        }
                                    }
                                },
                            contentAlignment = Alignment.TopStart
                        ){}
                    }
                }
            },
        ){ innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding()),
                contentAlignment = Alignment.TopStart
            ) {
                // The width cap keeps content at most 500 dp wide and centred: at 450 dp wide the
                // cap is not reached, while at 2000 dp the column stays 500 dp in the middle.
                Column(
                    modifier = Modifier
                        //Для возможности прокрутки содержимого, если оно не влазит в экран
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)

                        //Кастомный отступ по краям экрана и ограничение по ширине
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    verticalArrangement  = Arrangement.Top,
                    horizontalAlignment  = Alignment.CenterHorizontally
                )
                {
                    Column (
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(25.dp))

                        Column (
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.medium)
                                .background(colorResource(R.color.primary_light))
                                .padding(15.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row (
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = "MAC",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Text(
                                    text = sharedUiState.value.sensorAddress,
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row (
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ){
                                Text(
                                    text = "Версия ПО",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // Locale.US fixes the decimal point whatever the device locale, so
                                // 2.0 is shown as "2.0" and never "2,0"; "%.1f" rounds to one
                                // decimal, so 1.25 becomes "1.3".
                                Text(
                                    text = String.format(Locale.US, "%.1f", sharedUiState.value.sensorFwValue),
                                    color = colorResource(R.color.text1),
                                )
                            }
                            Row (
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ){
                                Text(
                                    text = "Тип чипа",
                                    color = colorResource(R.color.text1),
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                // The chip type is kept in the state as a string, which is why the
                                // upload button compares it with an enum constant's name.
                                Text(
                                    text = sharedUiState.value.OTAChipType,
                                    color = colorResource(R.color.text1),
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(25.dp))

                        Row (
                            horizontalArrangement  = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ){
                            Text(
                                text = fileName.value ?: "Файл не выбран",
                                color = colorResource(R.color.text1)
                            )

                            Spacer(modifier = Modifier.weight(1f))

                            // Disabled during an upload, so the selected file cannot change while
                            // it is being sent.
                            Button(
                                onClick = PickFileAction(filePickerLauncher, context, permissionsLauncher),
                                shape = MaterialTheme.shapes.small,
                                enabled = !sharedUiState.value.isOTAFirmwareLoading,
                                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 10.dp)
                            )
                            {
                                Text(
                                    text = "    Выбор файла    "
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(30.dp))

                        // Upload needs a chosen file, no upload already running, and both chip
                        // type and image type known. The last two are compared with
                        // OTAChipType.Unknown.name and OTAImageType.Unknown.name because the state
                        // holds them as strings.
                        Button(
                            onClick = {
                                isShowConfirmDialog.value = true
                            },
                            modifier = Modifier
                                .widthIn(max = 290.dp)
                                .fillMaxWidth(),
                            enabled =
                                fileName.value != null &&
                                !sharedUiState.value.isOTAFirmwareLoading &&
                                sharedUiState.value.OTAChipType != OTAChipType.Unknown.name &&
                                sharedUiState.value.OTAImageType != OTAImageType.Unknown.name,
                            shape = MaterialTheme.shapes.small,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.green),
                                disabledContainerColor = colorResource(R.color.green).copy(alpha = 0.5f)
                            ),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp)
                        ) {
                            // The button's content follows the loading flag, showing the loading
                            // image and short label in place of the normal text.
                            if (sharedUiState.value.isOTAFirmwareLoading) {
                                Row(
                                    horizontalArrangement  = Arrangement.spacedBy(10.dp, Alignment.Start),
                                    verticalAlignment = Alignment.CenterVertically
                                ){
                                    Image(
                                        painter = painterResource(R.drawable.loading_gif),
                                        contentDescription = null,
                                        contentScale = ContentScale.Fit,
                                    )
                                    Text(
                                        text = "Загрузка"
                                    )
                                }
                            }
                            else {
                                Text(
                                    text = "Загрузка прошивки на устройство"
                                )
                            }
                        }
                    }
                }
            }
        }

        Column(
            verticalArrangement  = Arrangement.Top,
            horizontalAlignment  = Alignment.Start
        )
        {
            // The two error dialogs come from different sources: local file validation here, and
            // upload errors from the view model below, which are cleared through
            // dismissOTAErrorMessage.
            if (errorFileMessage.value != null)
            {
                ErrorDialogView(
                    errorText = errorFileMessage.value!!,
                    onCloseEvent = { errorFileMessage.value = null }
                )
            }
            if (sharedUiState.value.OTAErrorMessage != null)
            {
                ErrorDialogView(
                    errorText = sharedUiState.value.OTAErrorMessage!!,
                    onCloseEvent = { viewModel.dismissOTAErrorMessage() }
                )
            }
            if (isShowConfirmDialog.value)
            {
                // The confirm dialog closes before the upload starts. The button that opens it is
                // enabled only with a non-null fileName, and fileName is never set without
                // fileUri, so fileUri holds the chosen file here.
                ConfirmDialogView(
                    onCloseEvent = { isShowConfirmDialog.value = false },
                    onConfirmEvent = {
                        isShowConfirmDialog.value = false

                        viewModel.startOTALoading(context, fileUri.value!!)
                    },
                    text = "Вы уверены, что хотите загрузить прошивку?"
                )
            }
        }
        // While reconnecting, the connection view covers the whole screen, and its callback leaves
        // the screen. clearOTACurrentCommand runs on every composition of this branch, not once.
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING)
        {
            viewModel.clearOTACurrentCommand()

            DeviceConnectionView(sharedUiState.value.isRequestServices) { onBackClick() }
        }
    }

    // Keyed on the connection state, so it runs on first composition and on every change. If the
    // device is already CONNECTED on entry, getCurrentImageInfo is called here as well as in the
    // DisposableEffect below.
    LaunchedEffect(sharedUiState.value.connectionState)
    {
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTED)
        {
            viewModel.getCurrentImageInfo()
        }
    }
    // After END the command is cleared two seconds later. If the command changes before then, the
    // effect is cancelled and that clear does not happen.
    LaunchedEffect(sharedUiState.value.OTACurrentCommand)
    {
        if (sharedUiState.value.OTACurrentCommand == OTACommand.END)
        {
            delay(2000)

            viewModel.clearOTACurrentCommand()
        }
    }
    // isCommandSent is nullable: null shows nothing, while true and false each show their toast
    // and then call clearCommandSentFlag. The flag is the effect key, so a change of its value
    // runs the effect again.
    LaunchedEffect(sharedUiState.value.isCommandSent)
    {
        if (sharedUiState.value.isCommandSent == true)
        {
            Toast.makeText(context, "Команда отправлена", Toast.LENGTH_SHORT).show()

            viewModel.clearCommandSentFlag()
        }
        else if (sharedUiState.value.isCommandSent == false)
        {
            Toast.makeText(context, "Не удалось отправить команду", Toast.LENGTH_SHORT).show()

            viewModel.clearCommandSentFlag()
        }
    }

    // Keyed on Unit, so it runs once when the screen enters composition and disposes once when it
    // leaves. Firmware mode is switched on here and off in onDispose, and any current OTA command
    // is cleared on exit.
    DisposableEffect(Unit) {
        viewModel.setFirmwareMode(true)

        viewModel.getCurrentImageInfo()

        onDispose {
            viewModel.setFirmwareMode(false)
            viewModel.clearOTACurrentCommand()
        }
    }

    // System back is ignored while an upload is running, matching the disabled back button in the
    // top bar.
    BackHandler {
        if (!sharedUiState.value.isOTAFirmwareLoading)
        {
            onBackClick()
        }
    }
}

@Preview(showBackground = true)
@Composable
fun BlsSensorFirmwareViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // Each preview builds its own view model. The effects in the screen still call into it.
        lambda2()
    }
}
/**
 * The screen is previewed at 450 by 850 dp, a width just under the content column's 500 dp cap.
 */
@Preview(
    showBackground = true,
    widthDp = 450,
    heightDp = 850,
)
@Composable
fun BlsSensorFirmwareViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        lambda3()
    }
}
/**
 * At 2000 by 2000 dp the content column stays 500 dp wide and centred.
 */
@Preview(
    showBackground = true,
    widthDp = 2000,
    heightDp = 2000,
)
@Composable
fun BlsSensorFirmwareViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        lambda4()
    }
}

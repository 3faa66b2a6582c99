package com.gardato.arnavisensorconfigurator.sharedModel

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.data.BleDeviceCharacteristicWriteStatus
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.data.FuelTableData
import com.gardato.arnavisensorconfigurator.data.FuelTableRowData
import com.gardato.arnavisensorconfigurator.data.OTACurrentImageInfo
import com.gardato.arnavisensorconfigurator.enums.BlsCommands
import com.gardato.arnavisensorconfigurator.enums.OTAChipType
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.enums.OTAImageType
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService
import com.gardato.arnavisensorconfigurator.service.AppInfoService
import com.gardato.arnavisensorconfigurator.service.BleDeviceConnection
import com.gardato.arnavisensorconfigurator.service.LocalStorageService
import com.gardato.arnavisensorconfigurator.service.OTACommandUtilService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.service.byteArrayToHexString
import com.gardato.arnavisensorconfigurator.state.BlsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState
import com.gardato.arnavisensorconfigurator.state.BlsSensorTableViewState
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class BlsSharedViewModel(private val application: Application) : AndroidViewModel(application) {
    /**
     * Stays null until connect(); every use goes through ?., so commands issued before connecting
     * are dropped without error.
     */
    var bleDeviceConnection: BleDeviceConnection? = null

    // Hashes of the last handled characteristic values, used to detect data updates
    var dataHash = 0
    var infoHash = 0
    var settingsHash = 0
    var settingsV2Hash = 0

    var sensorBatteryInformationServiceHash = 0
    var sensorFirmwareRevisionHash = 0
    var sensorSoftwareRevisionHash = 0

    var readDataJob: Job? = null
    /**
     * Internal rather than private so the collector classes that receive this view model can
     * update shared state; screens read it through sharedUiState.
     */
    internal val _sharedUiState = MutableStateFlow(BlsSensorSharedState())
    val sharedUiState: StateFlow<BlsSensorSharedState> = _sharedUiState.asStateFlow()

    private val _settingsUiState = MutableStateFlow(BlsSensorSettingsViewState())
    val settingsUiState: StateFlow<BlsSensorSettingsViewState> = _settingsUiState.asStateFlow()

    private val _tableUiState = MutableStateFlow(BlsSensorTableViewState())
    val tableUiState: StateFlow<BlsSensorTableViewState> = _tableUiState.asStateFlow()

    /**
     * Holds the password passed to changePassword until confirmLastPassword promotes it into
     * lastPassword.
     */
    private var lastEnteredPassword = ""
    /**
     * The password last sent by auth(); saveSettingsV1 writes it into bytes 14..21 of every
     * settings write and refuses to write unless it is exactly 8 bytes.
     */
    private var lastPassword = ""

    /**
     * Baseline for checkStabilizationStatus; 0 means no baseline yet, so the next reading is only
     * stored.
     */
    private var lastFuelLevel = 0

    var isAnalyticsDataSent = false

    fun setFuelTableComment(comment: String) {
        _tableUiState.update { state ->
            state.copy(comment = comment)
        }
    }

    fun setFuelTableRawStep(step: TextFieldValue) {
        // Only the raw text is kept here, and edits longer than 3 characters are ignored, so the
        // field never shows more than 3 characters; the numeric step is set separately through
        // setFuelTableStep.
        if (step.text.length <= 3) {
            _tableUiState.update { state ->
                state.copy(stepRaw = step)
            }
        }
    }

    fun setFuelTableRawStepSelectionToEnd() {
        // Rebuilds the field with the same text and the cursor after the last character; for text
        // "25" the selection becomes TextRange(2).
        val stepTextFieldFormatted = TextFieldValue(
            text = tableUiState.value.stepRaw.text,
            selection = TextRange(tableUiState.value.stepRaw.text.length)
        )
        _tableUiState.update { state ->
            state.copy(stepRaw = stepTextFieldFormatted)
        }
    }

    fun setFuelTableStep(step: Int) {
        _tableUiState.update { state ->
            state.copy(step = step)
        }
    }

    fun addFuelTableRow() {
        // Litres of the current last row, or 0 when the table is empty.
        val lastRow = tableUiState.value.rows.lastOrNull()?.litres ?: 0
        _tableUiState.update { state ->
            val litres = if (tableUiState.value.rows.isNotEmpty()) state.step + lastRow else 0
            // The row records the current fuel value from the shared state and whether
            // stabilization is not needed at the moment of adding.
            val row = FuelTableRowData(
                litres,
                sharedUiState.value.fuelValue,
                !sharedUiState.value.isStabilizationNeed
            )
            val rows = state.rows + row
            state.copy(rows = rows)
        }
    }

    fun removeLastFuelTableRow() {
        _tableUiState.update { state ->
            val rows = state.rows.dropLast(1)
            state.copy(rows = rows)
        }
    }

    fun clearFuelTable() {
        _tableUiState.update { state ->
            state.copy(rows = listOf())
        }
    }

    fun shareFuelTableData(context: Context) {
        // The report text is built before any file work, so it reflects the table and readings at
        // the moment of sharing.
        val message = prepareFuelTableDataText()
        // Slashes in the comment are replaced because fileName() embeds the comment and a slash
        // would be read as a directory separator.
        val file = File(context.cacheDir, fileName().replace("/", "_"))
        file.outputStream().bufferedWriter().use { out -> out.write(message) }
        // The authority packageName + ".provider" must match the FileProvider declared for the
        // app, or getUriForFile throws.
        val fileUri = FileProvider.getUriForFile(context, (context.packageName + ".provider"), file)
        val shareIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, fileUri)
            type = "text/plain"
            // Grants the receiving app temporary read access to the content URI; without it the
            // chooser target cannot open the file.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(shareIntent, null))
        // The analytics upload runs in a standalone IO scope, not viewModelScope, so clearing the
        // view model does not cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsDataService.sendFuelTableData(
                sharedUiState.value.sensorAddress,
                tableUiState.value.rows,
                tableUiState.value.comment
            )
        }
    }

    fun saveFuelTableDataToDownloads(context: Context) {
        val message = prepareFuelTableDataText()
        val fileName = fileName()
        // MediaStore.Downloads with RELATIVE_PATH places the file in the shared Downloads folder;
        // these columns exist from Android 10 on.
        val contentValues = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, "text/plain")
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        val resolver = context.contentResolver
        val uri: Uri? = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        // When insert returns null nothing is written, but the analytics upload below still runs.
        uri?.let {
            resolver.openOutputStream(it)?.use { outputStream ->
                outputStream.write(message.toByteArray())
            }
        }
        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsDataService.sendFuelTableData(
                sharedUiState.value.sensorAddress,
                tableUiState.value.rows,
                tableUiState.value.comment
            )
        }
    }

    /**
     * Sends a one-byte command to BLS_COMNMAND without waiting for a response, unlike the other
     * command senders, which use writeCharacteristic.
     */
    fun restartCommand() {
        val command: ByteArray = byteArrayOf(1)
        bleDeviceConnection?.writeCharacteristicWithoutResponse(
            SensorsCharacteristicsUuidService.BLS_COMNMAND.uuid,
            command
        )
    }

    fun sendEmptyStatusCommand() {
        val command: ByteArray = byteArrayOf(5)
        bleDeviceConnection?.writeCharacteristic(
            SensorsCharacteristicsUuidService.BLS_COMNMAND.uuid,
            command
        )
    }

    fun sendFullStatusCommand() {
        val command: ByteArray = byteArrayOf(6)
        bleDeviceConnection?.writeCharacteristic(
            SensorsCharacteristicsUuidService.BLS_COMNMAND.uuid,
            command
        )
    }

    fun sendCalibrateWithoutFuelCommand() {
        val command: ByteArray = byteArrayOf(16)
        bleDeviceConnection?.writeCharacteristic(
            SensorsCharacteristicsUuidService.BLS_COMNMAND.uuid,
            command
        )
    }

    /**
     * Builds the new settings payload from the cached BLS_SETTINGS value, so settings must have
     * been read at least once; otherwise the method logs (in debug builds) and returns without
     * writing.
     */
    fun changePassword(password: String) {
        val values: ByteArray? =
            bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.BLS_SETTINGS.uuid) as ByteArray?
        if (values == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BLS_SETTINGS] Received data is null")
            }
            return
        }
        if (values.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BLS_SETTINGS] Received data is too small")
            }
            return
        }
        val result = values.copyOf()
        // The check counts UTF-8 bytes, not characters: an 8-character password that contains
        // Cyrillic letters takes 2 bytes per such letter and is rejected.
        val newPasswordBytes = password.toByteArray(Charsets.UTF_8)
        if (newPasswordBytes.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BLS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }
        // Remembered only after validation, so confirmLastPassword promotes the password that was
        // actually sent.
        lastEnteredPassword = password
        // Bytes 14..21 of the settings payload hold the password; every other byte is kept from
        // the cached copy.
        for (i in 14..21) {
            result[i] = newPasswordBytes[i - 14]
        }
        bleDeviceConnection?.writeCharacteristic(
            characteristicUuid = SensorsCharacteristicsUuidService.BLS_SETTINGS.uuid,
            data = result
        )
        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsDataService.sendSensorNewPassword(sharedUiState.value.sensorAddress, password)
        }
    }

    /**
     * Order matters: V1 is written first, V2 only when readData found the V2 characteristic, and
     * refreshInfoData then drops the cached BLS_INFO so the next readData pass reads it again.
     */
    fun saveSettings() {
        saveSettingsV1()
        if (sharedUiState.value.isSettingsV2Supported) {
            saveSettingsV2()
        }
        refreshInfoData()
    }

    /**
     * Copies the current device values into the editable form; the raw counter strings are filled
     * too, so the text fields start out matching the numbers.
     */
    fun readSettingsV1() {
        _settingsUiState.update { state ->
            state.copy(
                protocolSelected = sharedUiState.value.protocolValue,
                maxLevelSelected = sharedUiState.value.maxLevelValue,
                minLevelValue = sharedUiState.value.minLevelValue,
                levelFilterValue = sharedUiState.value.levelFilterValue,
                maxCounterRawValue = sharedUiState.value.maxCounterValue.toString(),
                maxCounterValue = sharedUiState.value.maxCounterValue,
                minCounterRawValue = sharedUiState.value.minCounterValue.toString(),
                minCounterValue = sharedUiState.value.minCounterValue
            )
        }
    }

    fun readSettingsV2() {
        _settingsUiState.update { state ->
            state.copy(
                advPowerSelected = sharedUiState.value.advPowerValue,
                advIntervalValue = sharedUiState.value.advIntervalValue
            )
        }
    }

    /**
     * Writes the password bytes to BLS_PASSWORD as given, without a length check, and keeps the
     * value for later settings writes.
     */
    fun auth(password: String) {
        lastPassword = password
        val newPasswordBytes = password.toByteArray(Charsets.UTF_8)
        bleDeviceConnection?.writeCharacteristic(
            characteristicUuid = SensorsCharacteristicsUuidService.BLS_PASSWORD.uuid,
            data = newPasswordBytes
        )
    }

    /**
     * Promotes the password from changePassword only when a session password already exists, and
     * clears the pending value so it is not promoted twice.
     */
    fun confirmLastPassword() {
        if (lastPassword.isNotEmpty()) {
            lastPassword = lastEnteredPassword
            lastEnteredPassword = ""
        }
    }

    fun clearSettingsUpdatedFlag() {
        _sharedUiState.update { state ->
            state.copy(
                isSettingsUpdated = null
            )
        }
    }

    fun clearCommandSentFlag() {
        _sharedUiState.update { state ->
            state.copy(
                isCommandSent = null
            )
        }
    }

    fun clearPasswordConfirmedPopupStatus() {
        _sharedUiState.update { state ->
            state.copy(
                passwordConfirmedPopupStatus = null
            )
        }
    }

    /**
     * Stores a hash of "max:min" counters, e.g. "5000:100", so isLastCheckpointSettingsDataChanged
     * can compare later counters against it.
     */
    fun checkpointSettingsData() {
        _sharedUiState.update { state ->
            val data = (sharedUiState.value.maxCounterValue.toString() +
                    ":" +
                    sharedUiState.value.minCounterValue.toString()).hashCode()
            state.copy(
                lastData = data
            )
        }
    }

    fun clearLastCheckpointSettingsData() {
        _sharedUiState.update { state ->
            state.copy(
                lastData = null
            )
        }
    }

    /**
     * True when no checkpoint is stored or when the current "max:min" string hashes to a different
     * value.
     */
    fun isLastCheckpointSettingsDataChanged(): Boolean {
        val hashCode = (sharedUiState.value.maxCounterValue.toString() +
                ":" +
                sharedUiState.value.minCounterValue.toString()).hashCode()
        return sharedUiState.value.lastData == null || hashCode != sharedUiState.value.lastData
    }

    fun setLastUsedCommand(command: BlsCommands?) {
        _sharedUiState.update { state ->
            state.copy(
                lastUsedCommand = command
            )
        }
    }

    /**
     * Each call replaces the connection object; collectData runs before connect() so the
     * collectors are in place when the connection starts emitting.
     */
    fun connect(bluetoothDevice: BluetoothDevice) {
        bleDeviceConnection = BleDeviceConnection(
            context = application,
            bluetoothDevice = bluetoothDevice
        )
        collectData()
        bleDeviceConnection?.connect()
    }

    /**
     * Disconnects when the view model is destroyed; the collectors stop with viewModelScope.
     */
    override fun onCleared() {
        super.onCleared()
        bleDeviceConnection?.disconnect()
    }

    fun onProtocolSelectedChanged(protocol: Int) {
        _settingsUiState.update { state ->
            state.copy(protocolSelected = protocol)
        }
    }

    fun onProtocolExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { state ->
            state.copy(protocolExpanded = isExpanded)
        }
    }

    fun onAdvPowerSelectedChanged(value: Int) {
        _settingsUiState.update { state ->
            state.copy(advPowerSelected = value)
        }
    }

    fun onAdvPowerExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { state ->
            state.copy(advPowerExpanded = isExpanded)
        }
    }

    fun onAdvIntervalValueChanged(value: Int) {
        _settingsUiState.update { state ->
            state.copy(advIntervalValue = value)
        }
    }

    /**
     * Selecting a max level resets the min level to 1, which is the only min value saveSettingsV1
     * will write.
     */
    fun onMaxLevelSelectedChanged(protocol: Int) {
        _settingsUiState.update { state ->
            state.copy(
                minLevelValue = 1,
                maxLevelSelected = protocol
            )
        }
    }

    fun onMaxLevelExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { state ->
            state.copy(maxLevelExpanded = isExpanded)
        }
    }

    fun onLevelFilterValueChanged(value: Int) {
        _settingsUiState.update { state ->
            state.copy(levelFilterValue = value)
        }
    }

    fun onMaxCounterValueChanged(value: Int) {
        _settingsUiState.update { state ->
            state.copy(maxCounterValue = value)
        }
    }

    fun setMaxCounterRawValue(value: String) {
        _settingsUiState.update { state ->
            state.copy(maxCounterRawValue = value)
        }
    }

    fun onMinCounterValueChanged(value: Int) {
        _settingsUiState.update { state ->
            state.copy(minCounterValue = value)
        }
    }

    fun setMinCounterRawValue(value: String) {
        _settingsUiState.update { state ->
            state.copy(minCounterRawValue = value)
        }
    }

    /**
     * Reads the same "fuel_table_data" key that saveTableDataToLocalStorage writes.
     */
    fun loadTableDataFromLocalStorage() {
        val rawData = LocalStorageService.getData("fuel_table_data")
        if (AppInfoService.isDebug) {
            Log.d(AppInfoService.applicationId, "Load fuel table data: $rawData")
        }
        // When nothing is stored the table state stays as it is; otherwise step, raw step text
        // (cursor at the start), rows and comment are all replaced.
        rawData?.let {
            val data = Json.decodeFromString<FuelTableData>(it)
            _tableUiState.update { state ->
                state.copy(
                    step = data.step,
                    stepRaw = TextFieldValue(
                        text = data.step.toString(),
                        selection = TextRange.Zero
                    ),
                    rows = data.rows,
                    comment = data.comment
                )
            }
        }
    }

    /**
     * Removing the cached entry matters because readData only reads characteristics missing from
     * the cache.
     */
    fun refreshInfoData() {
        bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BLS_INFO.uuid)
        _sharedUiState.update { state ->
            state.copy(
                isInfoReceived = false
            )
        }
    }

    /**
     * Stores step, rows and comment as one JSON string; the editable raw step text is not saved
     * and is rebuilt from step on load.
     */
    fun saveTableDataToLocalStorage() {
        val data = FuelTableData(
            step = tableUiState.value.step,
            rows = tableUiState.value.rows,
            comment = tableUiState.value.comment
        )
        val rawData = Json.encodeToString(data)
        if (AppInfoService.isDebug) {
            Log.d(AppInfoService.applicationId, "Save fuel table data: $rawData")
        }
        LocalStorageService.saveData("fuel_table_data", rawData)
    }

    /**
     * Returns true only when a connection exists and the OTA characteristic is present on the
     * device.
     */
    fun isDeviceFirmwareSupported(): Boolean {
        return bleDeviceConnection?.isCharacteristicExist(
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid
        ) ?: false
    }

    /**
     * Raw image bytes from the parsed hex file, filled by OTAProgramStep1 and walked by
     * OTAProgramStep2.
     */
    private var OTAFileData: ByteArray = byteArrayOf()
    /**
     * Device address that programming starts at; OTAProgramStep2 adds each block offset to it.
     */
    private var OTAStartAddress: Int = 0
    /**
     * Must be set before startOTALoading; OTAProgramStep1 stops loading immediately when it is
     * null.
     */
    var OTACurrentImageInfo: OTACurrentImageInfo? = null
    var OTAJob: Job? = null
    /**
     * Replaced with a fresh instance at each startOTALoading, so the address base and MTU set
     * during programming do not carry over between runs.
     */
    var OTACommandUtilService: OTACommandUtilService = OTACommandUtilService()

    fun getCurrentImageInfo() {
        val command = OTACommandUtilService.getImageInfoCommand2()

        // The callback runs only after the image info command has been written.
        bleDeviceConnection?.writeCharacteristicWithCallback(
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
            command
        ) {
            _sharedUiState.update {
                it.copy(OTACurrentCommand = OTACommand.INFORMATION)
            }
            // Each characteristic is read until a read succeeds or the connection is gone,
            // retrying every 500 ms; runBlocking blocks the callback's thread for the whole time.
            listOf(
                SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC,
                SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION
            ).forEach { characteristic ->
                runBlocking {
                    while (true) {
                        val isRead = bleDeviceConnection?.readSingleCharacteristic(
                            characteristicUuid = characteristic.uuid
                        )
                        if (bleDeviceConnection == null || isRead == true) {
                            break
                        }
                        delay(500)
                    }
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun setFirmwareMode(isOtaMode: Boolean) {
        _sharedUiState.update { it.copy(isOTAFirmwareMode = isOtaMode) }
        // Entering OTA mode stops BLS_DATA notifications, and leaving it resubscribes; readData
        // also stops its retry loop while OTA mode is on.
        if (isOtaMode) {
            bleDeviceConnection?.unsubscribeCharacteristic(
                SensorsCharacteristicsUuidService.BLS_DATA.uuid
            )
        } else {
            bleDeviceConnection?.subscribeCharacteristic(
                SensorsCharacteristicsUuidService.BLS_DATA.uuid
            )
        }
    }

    /**
     * Resets progress and errors, then runs step 1 off the main thread; the later steps are not
     * started from here.
     */
    fun startOTALoading(context: Context, fileUri: Uri) {
        _sharedUiState.update { it.copy(
            isOTAFirmwareLoading = true,
            OTAFirmwareLoadingProgress = "0%",
            OTAErrorMessage = null
        ) }
        // Cancels any earlier run so two loading jobs never share OTAFileData.
        OTAJob?.cancel()
        // Single read/write mode stays on for the whole run and is turned off again only by
        // stopOTALoading.
        bleDeviceConnection?.setSingleReadWrite(true)
        OTACommandUtilService = OTACommandUtilService()
        // Parse file
        OTAJob = viewModelScope.launch(Dispatchers.IO) {
            OTAProgramStep1(context, fileUri)
        }
    }

    /**
     * Clearing the message also sets the command back to STOP so the error stage is left.
     */
    fun dismissOTAErrorMessage() {
        _sharedUiState.update { it.copy(
            OTAErrorMessage = null,
            OTACurrentCommand = OTACommand.STOP
        ) }
    }

    fun clearOTACurrentCommand() {
        _sharedUiState.update { it.copy(
            OTACurrentCommand = OTACommand.STOP
        ) }
    }

    /**
     * Same preconditions as changePassword, but it embeds lastPassword, so auth() must have been
     * given an 8-byte password first.
     */
    private fun saveSettingsV1() {
        val values: ByteArray? =
            bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.BLS_SETTINGS.uuid) as ByteArray?
        if (values == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BLS_SETTINGS] Received data is null")
            }
            return
        }
        if (values.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BLS_SETTINGS] Received data is too small")
            }
            return
        }
        val result = values.copyOf()
        val newPasswordBytes = lastPassword.toByteArray(Charsets.UTF_8)
        if (newPasswordBytes.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BLS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }
        // Payload layout written here: byte 0 filter, bytes 1-2 max level, 3-4 min level, 5-8 max
        // counter, 9-12 min counter, 13 protocol, 14-21 password, all multi-byte values
        // little-endian.
        for (i in 14..21) {
            result[i] = newPasswordBytes[i - 14]
        }

        // Protocol
        result[13] = _settingsUiState.value.protocolSelected.toByte()

        // Level filter
        result[0] = _settingsUiState.value.levelFilterValue.toByte()
        val minLevelValue = _settingsUiState.value.minLevelValue
        val maxLevelValue = _settingsUiState.value.maxLevelSelected
        // Levels are written only when min is 1 and the max is one of the offered options;
        // otherwise bytes 1..4 keep the device's cached values.
        if (minLevelValue == 1 && _settingsUiState.value.maxLevelOptions.containsKey(maxLevelValue)) {
            result[3] = (minLevelValue and 0xFF).toByte()
            result[4] = ((minLevelValue shr 8) and 0xFF).toByte()
            result[1] = (maxLevelValue and 0xFF).toByte()
            result[2] = ((maxLevelValue shr 8) and 0xFF).toByte()
        }

        // Counters
        val maxCounterValue = _settingsUiState.value.maxCounterValue
        // Little-endian split: 1000000 is 0x000F4240, giving bytes 0x40, 0x42, 0x0F, 0x00 in
        // positions 5..8.
        result[5] = (maxCounterValue and 0xFF).toByte()
        result[6] = ((maxCounterValue shr 8) and 0xFF).toByte()
        result[7] = ((maxCounterValue shr 16) and 0xFF).toByte()
        result[8] = ((maxCounterValue shr 24) and 0xFF).toByte()

        val minCounterValue = _settingsUiState.value.minCounterValue
        result[9] = (minCounterValue and 0xFF).toByte()
        result[10] = ((minCounterValue shr 8) and 0xFF).toByte()
        result[11] = ((minCounterValue shr 16) and 0xFF).toByte()
        result[12] = ((minCounterValue shr 24) and 0xFF).toByte()

        bleDeviceConnection?.writeCharacteristic(
            characteristicUuid = SensorsCharacteristicsUuidService.BLS_SETTINGS.uuid,
            data = result
        )
    }

    /**
     * Needs the cached V2 payload of at least 60 bytes; only bytes 0 and 1 change and the rest is
     * echoed back.
     */
    private fun saveSettingsV2() {
        val values: ByteArray? =
            bleDeviceConnection?.characteristicData?.value?.get(
                SensorsCharacteristicsUuidService.BLS_SETTINGS_V2.uuid
            ) as ByteArray?
        if (values == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BLS_SETTINGS_V2] Received data is null")
            }
            return
        }
        if (values.size < 60) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BLS_SETTINGS_V2] Received data is too small")
            }
            return
        }
        val result = values.copyOf()

        // Advertising interval
        result[0] = settingsUiState.value.advIntervalValue.toByte()
        // Advertising power
        result[1] = settingsUiState.value.advPowerSelected.toByte()

        bleDeviceConnection?.writeCharacteristic(
            characteristicUuid = SensorsCharacteristicsUuidService.BLS_SETTINGS_V2.uuid,
            data = result
        )
    }

    /**
     * Called on both success and failure; END_PRE, set by step 3 before its final write, turns
     * into END, and any other stage becomes STOP.
     */
    internal fun stopOTALoading() {
        _sharedUiState.update { state ->
            val newCommand = when(state.OTACurrentCommand) {
                OTACommand.END_PRE -> OTACommand.END
                else -> OTACommand.STOP
            }
            state.copy(
                isOTAFirmwareLoading = false,
                OTACurrentCommand = newCommand
            )
        }
        bleDeviceConnection?.setSingleReadWrite(false)
        OTAJob?.cancel()
    }

    /**
     * Works out the start address, parses the image, sends an erase covering all blocks and reads
     * the OTA characteristic once; on success it returns with loading still on.
     */
    private fun OTAProgramStep1(context: Context, fileUri: Uri) {
        Log.d(AppInfoService.applicationId, "[BLS_OTA] STEP 1")
        val info = OTACurrentImageInfo ?: return stopOTALoading()
        // Prepare data
        if (info.chipType == OTAChipType.CH579) {
            when (info.imageType) {
                OTAImageType.A -> OTAStartAddress = info.offset

                else -> {
                    OTAStartAddress = 0
                }
            }
        } else {
            try {
                OTAStartAddress = OTACommandUtilService.parseHexFileStartAddress(
                    context = context,
                    uri = fileUri
                )
            } catch (e: Exception) {
                _sharedUiState.update { it.copy(
                    OTAErrorMessage = e.message
                ) }
                stopOTALoading()
                return
            }
        }
        // Parse errors show their message, and loading is stopped before anything is erased.
        val buffer = try {
            OTACommandUtilService.parseHexFile(
                context = context,
                uri = fileUri
            )
        } catch (e: Exception) {
            _sharedUiState.update { it.copy(
                OTAErrorMessage = e.message
            ) }
            stopOTALoading()
            return
        }
        // The whole backing array is used, and capacity() gives the byte count to erase.
        OTAFileData = buffer.array()
        val totalDataToProgram = buffer.capacity()
        // Ceiling division, so a partial last block still gets erased: 10000 bytes with 4096-byte
        // blocks gives (10000 + 4095) / 4096 = 3.
        val blocksToProgramCount =
            (totalDataToProgram + (info.blockSize - 1)) / info.blockSize

        val command = OTACommandUtilService.getEraseCommand2(OTAStartAddress, blocksToProgramCount)
        Log.d(
            AppInfoService.applicationId,
            "[BLS_OTA] Erase command: ${byteArrayToHexString(command)}"
        )

        // Written synchronously so the result is known before the stage is set to ERASE.
        val isWrite = bleDeviceConnection?.syncWriteSingleCharacteristic(
            characteristicUuid = SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
            data = command
        )
        if (isWrite == true) {
            _sharedUiState.update { it.copy(OTACurrentCommand = OTACommand.ERASE) }
            // Waits one second after the erase write before reading the OTA characteristic back.
            runBlocking {
                delay(1000)
            }
            val isRead = bleDeviceConnection?.readSingleCharacteristic(
                characteristicUuid = SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid
            )
            // A successful read ends this step here, per the log waiting for the device's
            // response; programming continues only when OTAProgramStep2 is called.
            if (isRead == true) {
                Log.d(AppInfoService.applicationId, "[BLS_OTA] Erase command sent, waiting for response...")
                return
            } else {
                _sharedUiState.update { it.copy(OTAErrorMessage = "Erase failed (read)") }
            }
        } else {
            _sharedUiState.update { it.copy(OTAErrorMessage = "Erase failed (write)") }
        }
        stopOTALoading()
    }

    /**
     * Streams the image in commands sized by the service for the current MTU, then streams verify
     * commands over the same range, and finally reads the OTA characteristic back.
     */
    internal fun OTAProgramStep2() {
        Log.d(AppInfoService.applicationId, "[BLS_OTA] STEP 2")
        _sharedUiState.update { it.copy(OTACurrentCommand = OTACommand.PROGRAM) }

        val charUuid = SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid
        val image = OTACurrentImageInfo
        if (image != null) {
            _sharedUiState.update { it.copy(OTAFirmwareLoadingProgress = "0%") }

            // Falls back to 23 when there is no connection.
            val size = bleDeviceConnection?.mtu ?: 23
            val aligned = OTACommandUtilService.getSpecificMaxPacketForOTAAlign(size)
            // Base address and MTU must be set on the service before any programme or verify
            // command is built.
            OTACommandUtilService.updateAddressBase(image.chipType)
            OTACommandUtilService.updateMTU(size)

            // PROGRAM
            var offset = 0
            while (offset < OTAFileData.size) {
                // The step length comes from the service for this offset; the loop advances by
                // exactly this amount, so the commands cover the image without gaps.
                val length = OTACommandUtilService.getProgrammeLength2(OTAFileData, offset)
                val programmeCommand = OTACommandUtilService.getProgrammeCommand2(
                    offset=OTAStartAddress + offset,
                    data=OTAFileData,
                    i=offset
                )
                val isWrite = bleDeviceConnection?.writeCharacteristic(
                    charUuid,
                    programmeCommand,
                    programmeCommand.size,
                    aligned
                )
                // Success means the write call reports as many bytes as the command holds; any
                // other result, including null from a missing connection, aborts.
                if (isWrite != programmeCommand.size) {
                    _sharedUiState.update { it.copy(OTAErrorMessage = "Programme failed (write)") }
                    stopOTALoading()
                    return
                }
                offset += length
                // Progress is reported as a percentage of OTAFileData.size after each block.
                _sharedUiState.update { it.copy(
                    OTAFirmwareLoadingProgress = "${UtilsService.getPercentByValue(offset, OTAFileData.size)}%"
                ) }
            }

            // VERIFY
            offset = 0
            // The verify pass restarts progress from 0% and walks the same offsets with verify
            // commands.
            _sharedUiState.update { it.copy(
                OTAFirmwareLoadingProgress = "0%",
                OTACurrentCommand = OTACommand.PROGRAM_VERIFY
            ) }
            while (offset < OTAFileData.size) {
                val length = OTACommandUtilService.getVerifyLength2(OTAFileData, offset)
                val verifyCommand = OTACommandUtilService.getVerifyCommand2(
                    offset = OTAStartAddress + offset,
                    data = OTAFileData,
                    i = offset
                )

                val isWrite = bleDeviceConnection?.writeCharacteristic(
                    charUuid,
                    verifyCommand,
                    verifyCommand.size,
                    aligned
                )
                if (isWrite != verifyCommand.size) {
                    _sharedUiState.update { it.copy(OTAErrorMessage = "Verify failed (write)") }
                    stopOTALoading()
                    return
                }
                offset += length
                _sharedUiState.update { it.copy(
                    OTAFirmwareLoadingProgress = "${UtilsService.getPercentByValue(offset, OTAFileData.size)}%"
                ) }
            }
        }

        // Waits one second before the verify read; only a failed read stops loading here, and a
        // successful read leaves loading running for step 3.
        runBlocking {
            delay(1000)
        }
        _sharedUiState.update { it.copy(OTACurrentCommand = OTACommand.VERIFY) }
        val isRead = bleDeviceConnection?.readSingleCharacteristic(
            characteristicUuid = SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid
        )
        if (isRead != true) {
            _sharedUiState.update { it.copy(OTAErrorMessage = "Verify failed (read)") }
            stopOTALoading()
        }
    }

    /**
     * Marks END_PRE before writing the end command, so stopOTALoading finishes with END on
     * success; on failure STOP is set first and stays STOP.
     */
    internal fun OTAProgramStep3() {
        Log.d(AppInfoService.applicationId, "[BLS_OTA] STEP 3")

        _sharedUiState.update { it.copy(OTACurrentCommand = OTACommand.END_PRE) }
        val command = OTACommandUtilService.getEndCommand2()
        val isWrite = bleDeviceConnection?.writeSingleCharacteristic(
            characteristicUuid = SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
            data = command
        )
        if (isWrite == true) {
            stopOTALoading()
            return
        } else {
            _sharedUiState.update { it.copy(
                OTAErrorMessage = "End failed (write)",
                OTACurrentCommand = OTACommand.STOP
            ) }
        }
        stopOTALoading()
    }

    /**
     * Builds a report of header lines followed by a tab-separated table of level and litres, one
     * line per row in table order.
     */
    private fun prepareFuelTableDataText(): String {
        var message = ""
        message += "MAC адрес: ${bleDeviceConnection?.currentDevice?.address ?: ""}\n"
        message += "Дата: ${UtilsService.getCurrentDateTime()}\n"
        // Locale.US keeps a dot as the decimal separator whatever the device language; 3.256
        // becomes "3.26".
        val tempText = String.format(Locale.US, "%.2f", sharedUiState.value.termValue)
        message += "Температура: ${tempText}°C\n"
        val batteryText = String.format(Locale.US, "%.2f", sharedUiState.value.sensorBatValue)
        message += "Напряжение батареи: ${batteryText}В\n"
        val versionText = String.format(Locale.US, "%.1f", sharedUiState.value.sensorFwValue)
        message += "Версия ПО датчика: $versionText\n"
        message += "Версия ПО приложения: ${AppInfoService.appVersion}\n"
        message += "Степень фильтрации: ${sharedUiState.value.levelFilterValue}\n"
        message += "Счетчик \"Пустой\": ${sharedUiState.value.minCounterValue}\n"
        message += "Счетчик \"Полный\": ${sharedUiState.value.maxCounterValue}\n"
        // The comment line is written only when a comment exists.
        if (tableUiState.value.comment.isNotEmpty()) {
            message += "Комментарий: ${tableUiState.value.comment}\n"
        }
        message += "\nУровень\tЛитры\n"
        for (row in tableUiState.value.rows) {
            message += "${row.level}\t${row.litres}\n"
        }
        return message
    }

    /**
     * Name is the device address with colons removed, then "_" and the comment with line breaks
     * turned into spaces when one exists, then ".txt".
     */
    private fun fileName(): String {
        val deviceAddress =
            (bleDeviceConnection?.currentDevice?.address ?: "00:00:00:00:00:00").replace(":", "")
        val comment =
            if (tableUiState.value.comment.isNotEmpty()) "_" + tableUiState.value.comment.replace(
                "\n",
                " "
            ) else ""

        return "$deviceAddress$comment.txt"
    }

    /**
     * Records the sensor address, then collects each connection flow in its own viewModelScope
     * coroutine with a collector that receives this view model.
     */
    private fun collectData() {
        _sharedUiState.update { state ->
            state.copy(
                sensorAddress = bleDeviceConnection?.currentDevice?.address ?: "00:00:00:00:00:00"
            )
        }
        viewModelScope.launch {
            bleDeviceConnection?.isConnectionError?.collect(BlsConnectionErrorCollector(this@BlsSharedViewModel))
        }
        viewModelScope.launch {
            bleDeviceConnection?.isRequestServices?.collect(SharedStateFlagCollector(this@BlsSharedViewModel))
        }
        viewModelScope.launch {
            bleDeviceConnection?.isConnected?.collect(BlsConnectionStateCollector(this@BlsSharedViewModel))
        }
        viewModelScope.launch {
            bleDeviceConnection?.bluetoothDeviceRssi?.collect(BlsIntStateCollector(this@BlsSharedViewModel))
        }
        viewModelScope.launch {
            bleDeviceConnection?.characteristicData?.collect(BlsDataCollector(this@BlsSharedViewModel))
        }
        viewModelScope.launch {
            bleDeviceConnection?.characteristicWriteStatus?.collect(BlsSharedViewModelStatusCollector(this@BlsSharedViewModel))
        }
    }

    /**
     * For each listed characteristic that the device has and the cache lacks, reads until success,
     * every 500 ms, stopping early if OTA mode starts or the connection is gone; runBlocking
     * blocks the caller meanwhile.
     */
    internal fun readData() {
        listOf(
            SensorsCharacteristicsUuidService.BLS_DATA,
            SensorsCharacteristicsUuidService.BLS_SETTINGS,
            SensorsCharacteristicsUuidService.BLS_SETTINGS_V2,
            SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION,
            SensorsCharacteristicsUuidService.BLS_INFO,
            SensorsCharacteristicsUuidService.SENSOR_HARDWARE_REVISION,
            SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE
        ).forEach { characteristic ->
            // Check for initialized data
            val cachedData = bleDeviceConnection?.characteristicData?.value
            // When the cache map itself is null the comparison is not false, so nothing is read.
            if (cachedData?.containsKey(characteristic.uuid) == false &&
                bleDeviceConnection?.isCharacteristicExist(characteristic.uuid) == true) {
                runBlocking {
                    while (!sharedUiState.value.isOTAFirmwareMode) {
                        val isRead = bleDeviceConnection?.readSingleCharacteristic(
                            characteristicUuid = characteristic.uuid
                        )
                        if (bleDeviceConnection == null || isRead == true) {
                            break
                        }
                        delay(500) // data is not cached, try read again
                    }
                }
            }
        }

        // Check for available settings v2
        if (bleDeviceConnection?.isCharacteristicExist(
                characteristicUuid = SensorsCharacteristicsUuidService.BLS_SETTINGS_V2.uuid
        ) == true) {
            enableSettingsV2()
        }
    }

    private fun enableSettingsV2() {
        _sharedUiState.update { state ->
            state.copy(isSettingsV2Supported = true)
        }
    }

    /**
     * The whole payload is read as a decimal string; empty or non-numeric text yields 0.
     */
    internal fun getHw(data: ByteArray): Int {
        if (data.isEmpty()) {
            return 0
        }
        val str = String(data, Charsets.UTF_8)
        return str.toIntOrNull() ?: 0
    }

    internal fun getFw(data: ByteArray?): Double {
        return if (data != null) {
            val str = String(data, Charsets.UTF_8)
            // Only the last two characters count, divided by 10: text ending in "12" gives 1.2,
            // and non-numeric or zero endings give 0.0.
            val decimal = str.takeLast(2).toFloatOrNull() ?: 0f
            if (decimal > 0f) {
                (decimal / 10).toDouble()
            } else {
                0.0
            }
        } else {
            0.0
        }
    }

    /**
     * Scales linearly between min and max level and clamps outside: with min 100 and max 900,
     * value 500 gives 400 / 800 * 100 = 50.
     */
    internal fun calcFuelPercent(value: Int): Int {
        val maxLevelValue = sharedUiState.value.maxLevelValue
        val minLevelValue = sharedUiState.value.minLevelValue
        return if (value > maxLevelValue) {
            100
        } else if (value < minLevelValue) {
            0
        } else {
            ((value - minLevelValue).toFloat() / (maxLevelValue - minLevelValue) * 100F).toInt()
        }
    }

    /**
     * Unsigned little-endian 32-bit value in bytes 5..8; payloads shorter than 9 bytes give 0.
     */
    internal fun getSettingsMaxCounterValue(data: ByteArray): Int {
        if (data.size < 9) {
            return 0
        }
        return ((data[8].toInt() and 0xFF) shl 24) or ((data[7].toInt() and 0xFF) shl 16) or
                ((data[6].toInt() and 0xFF) shl 8) or (data[5].toInt() and 0xFF)
    }

    /**
     * Same layout as the max counter, in bytes 9..12; bytes 0x64, 0, 0, 0 give 100.
     */
    internal fun getSettingsMinCounterValue(data: ByteArray): Int {
        if (data.size < 13) {
            return 0
        }
        return ((data[12].toInt() and 0xFF) shl 24) or ((data[11].toInt() and 0xFF) shl 16) or
                ((data[10].toInt() and 0xFF) shl 8) or (data[9].toInt() and 0xFF)
    }

    /**
     * 16-bit little-endian in bytes 1..2; bytes 0xFF, 0x03 give 1023.
     */
    internal fun getSettingsMaxLevelValue(data: ByteArray): Int {
        if (data.size < 3) {
            return 0
        }
        return ((data[2].toInt() and 0xFF) shl 8) or (data[1].toInt() and 0xFF)
    }

    internal fun getSettingsMinLevelValue(data: ByteArray): Int {
        if (data.size < 5) {
            return 0
        }
        return ((data[4].toInt() and 0xFF) shl 8) or (data[3].toInt() and 0xFF)
    }

    internal fun getSettingsLevelFiltrationValue(data: ByteArray): Int {
        if (data.size < 1) {
            return 0
        }
        return data[0].toInt() and 0xFF
    }

    internal fun getSettingsOpenFlagValue(data: ByteArray): Int {
        if (data.size < 14) {
            return 0
        }
        return data[13].toInt() and 0xFF
    }

    /**
     * Read as a signed byte, so raw values 0x80..0xFF come back as -128..-1; the power getter
     * below does the same.
     */
    internal fun getSettingsV2AdvIntervalValue(data: ByteArray): Int {
        if (data.isEmpty()) {
            return 0
        }
        return data[0].toInt()
    }

    internal fun getSettingsV2AdvPowerValue(data: ByteArray): Int {
        if (data.size < 2) {
            return 0
        }
        return data[1].toInt()
    }

    /**
     * Byte 22 read as unsigned, 0..255.
     */
    internal fun getSettingsPeriodsValue(data: ByteArray): Int {
        if (data.size < 23) {
            return 0
        }
        return data[22].toInt() and 0xFF
    }

    /**
     * Bytes 20..21 form a little-endian 16-bit count of 1/256 units: bytes 0x40, 0x03 give 832 /
     * 256 = 3.25.
     */
    internal fun getInfoBatValue(data: ByteArray): Double {
        if (data.size  < 22) {
            return 0.0
        }
        return (((data[20].toInt() and 0xFF) or ((data[21].toInt() and 0xFF) shl 8)) / 256f).toDouble()
    }
    internal fun getInfoWorkTimeValue(data: ByteArray): Int {
        if (data.size  < 16) {
            return 0
        }
        // Reads the 4 bytes starting at index 12 as a signed little-endian int.
        val buffer = ByteBuffer.wrap(data, 12, 4).order(ByteOrder.LITTLE_ENDIAN)
        val value = buffer.int
        return value
    }
    /**
     * Infix and, shl and or share one precedence and group left to right, so each term is masked
     * before it is shifted: bytes 1, 0, 0, 0 give 1.
     */
    internal fun getInfoRestartsValue(data: ByteArray): Int {
        if (data.size  < 4) {
            return 0
        }
        return (data[3].toInt() and 0xFF shl 24) or (data[2].toInt() and 0xFF shl 16) or (data[1].toInt() and 0xFF shl 8) or (data[0].toInt() and 0xFF)
    }
    internal fun getInfoConnectionsValue(data: ByteArray): Int {
        if (data.size  < 8) {
            return 0
        }
        return (data[7].toInt() and 0xFF shl 24) or (data[6].toInt() and 0xFF shl 16) or (data[5].toInt() and 0xFF shl 8) or (data[4].toInt() and 0xFF)
    }
    internal fun getInfoAuthsValue(data: ByteArray): Int {
        if (data.size  < 12) {
            return 0
        }
        return (data[11].toInt() and 0xFF shl 24) or (data[10].toInt() and 0xFF shl 16) or (data[9].toInt() and 0xFF shl 8) or (data[8].toInt() and 0xFF)
    }
    internal fun getInfoCounterValue(data: ByteArray): Int {
        if (data.size < 20) {
            return 0
        }
        return (data[19].toInt() and 0xFF shl 24) or (data[18].toInt() and 0xFF shl 16) or (data[17].toInt() and 0xFF shl 8) or (data[16].toInt() and 0xFF)
    }
    internal fun getInfoErrorValue(data: ByteArray): Int {
        if (data.size < 23) {
            return 0
        }
        return data[22].toInt() and 0xFF
    }

    /**
     * The first byte is taken as signed, so the range is -128..127 and 0xF6 reads as -10.0.
     */
    internal fun getDataTermValue(data: ByteArray): Double {
        if (data.size < 1) {
            return 0.0
        }
        val str = data[0]

        return str.toDouble()
    }

    /**
     * Bytes 1..2 as an unsigned little-endian 16-bit value; bytes 0x2C, 0x01 give 300.
     */
    internal fun getDataFuelValue(data: ByteArray): Int {
        if (data.size < 3) {
            return 0
        }
        return data[2].toInt() and 0xFF shl 8 or (data[1].toInt() and 0xFF)
    }

    /**
     * Each reading is compared with the previous one: a change of at most 5 either way means
     * connected, more means stabilization; e.g. 200 then 207 gives a difference of 7 and so
     * stabilization.
     */
    internal fun checkStabilizationStatus() {
        // A reading of exactly 0 also lands here and only resets the baseline.
        if (lastFuelLevel == 0) {
            lastFuelLevel = sharedUiState.value.fuelValue
            return
        }
        val diff = sharedUiState.value.fuelValue - lastFuelLevel
        if (diff <= 5 && diff>= -5) {
            setStatusConnected()
        } else {
            setStatusNeedStabilization()
        }
        lastFuelLevel = sharedUiState.value.fuelValue
    }

    internal fun setStatusSensorError() {
        _sharedUiState.update { state ->
            state.copy(
                connectionState = BleDeviceConnectionState.DEVICE_ERROR,
                isStabilizationNeed = false,
                isCalibrationNeed = false
            )
        }
    }

    private fun setStatusNeedStabilization() {
        _sharedUiState.update { state ->
            state.copy(
                connectionState = BleDeviceConnectionState.STABILIZATION,
                isStabilizationNeed = true,
                isCalibrationNeed = false
            )
        }
    }

    /**
     * Sets state NEED_STABILIZATION with only the calibration flag raised.
     */
    private fun setStatusNeedCalibration() {
        _sharedUiState.update { state ->
            state.copy(
                connectionState = BleDeviceConnectionState.NEED_STABILIZATION,
                isStabilizationNeed = false,
                isCalibrationNeed = true
            )
        }
    }

    private fun setStatusConnected() {
        _sharedUiState.update { state ->
            state.copy(
                connectionState = BleDeviceConnectionState.CONNECTED,
                isStabilizationNeed = false,
                isCalibrationNeed = false
            )
        }
    }

    /**
     * Calibration is flagged when max counter is 1000000 or min counter is 100; otherwise only the
     * flag is cleared and the connection state is left as it was.
     */
    internal fun checkCalibrationStatus() {
        if (sharedUiState.value.maxCounterValue == 1000000 || sharedUiState.value.minCounterValue == 100) {
            setStatusNeedCalibration()
        } else {
            _sharedUiState.update { state ->
                state.copy(
                    isCalibrationNeed = false
                )
            }
        }
    }
}

/*
 * Holds the UI state for one HLS fuel-level sensor reached over BLE, and turns user actions into
 * characteristic writes. connect builds a BleDeviceConnection, and collectData starts coroutines
 * that fold its flows into three StateFlows: shared sensor state, settings-form state and
 * fuel-table state. Settings are saved by copying the last cached characteristic bytes, patching
 * fields at fixed offsets and writing the array back, so a read must have filled the cache first.
 * The firmware update runs as a chain: startOTALoading launches step 1 (erase), steps 2 (program
 * and verify) and 3 (end) are separate internal entry points, and stopOTALoading ends the run. The
 * fuel table is kept as JSON in local storage and exported as tab-separated text, and the getters
 * at the end decode little-endian fields from characteristic payloads, returning zero when the
 * array is too short.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.ParcelUuid
import android.provider.MediaStore
import android.util.Log
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.data.FuelTableData
import com.gardato.arnavisensorconfigurator.data.FuelTableRowData
import com.gardato.arnavisensorconfigurator.data.OTACurrentImageInfo
import com.gardato.arnavisensorconfigurator.enums.HlsCommands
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
import com.gardato.arnavisensorconfigurator.state.HlsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState
import com.gardato.arnavisensorconfigurator.state.HlsSensorTableViewState
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/**
 * The Application is kept so that connect can build a BleDeviceConnection with it, and onCleared
 * disconnects that connection.
 */
class HlsSharedViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * The mutable shared state is internal rather than private, so other code in the same module
     * can update it, while screens observe the read-only sharedUiState.
     */
    internal val _sharedUiState = MutableStateFlow(HlsSensorSharedState())
    val sharedUiState = _sharedUiState.asStateFlow()
    private val _settingsUiState = MutableStateFlow(HlsSensorSettingsViewState())
    val settingsUiState = _settingsUiState.asStateFlow()
    private val _tableUiState = MutableStateFlow(HlsSensorTableViewState())
    val tableUiState = _tableUiState.asStateFlow()

    /**
     * Null until connect is called. Every use goes through ?., so commands sent before connecting
     * do nothing.
     */
    var bleDeviceConnection: BleDeviceConnection? = null
    /**
     * The RSSI and data polling loop. connectedCollector cancels it on every connection change and
     * starts a new one on connect.
     */
    var readDataJob: Job? = null
    var dataHash = 0
    var infoHash = 0
    var settingsHash = 0
    var settingsV2Hash = 0
    var sensorSoftwareRevisionHash = 0
    var sensorFirmwareRevisionHash = 0
    var sensorBatteryInformationServiceHash = 0

    /**
     * The password last sent by auth. saveSettingsV1 writes it back into settings bytes 14..21, so
     * a save only goes through when it is exactly 8 UTF-8 bytes.
     */
    private var lastPassword = ""
    /**
     * The new password from changePassword, held until confirmLastPassword moves it into
     * lastPassword.
     */
    private var lastEnteredPassword = ""
    /**
     * The previous fuel reading used by checkStabilizationStatus. Zero means there is no earlier
     * reading yet.
     */
    private var lastFuelLevel = 0

    var isAnalyticsDataSent = false

    /**
     * The property shadows the class name. startOTALoading replaces it with a fresh instance, so
     * each update run starts with a new one.
     */
    var OTACommandUtilService = OTACommandUtilService()
    /**
     * Step 1 stops at once when this is null. Chip type, image type, offset and block size all
     * come from it.
     */
    var OTACurrentImageInfo: OTACurrentImageInfo? = null
    /**
     * The flattened programme bytes from parseHexFile. Step 2 walks them for both programming and
     * verification.
     */
    private var OTAFileData = byteArrayOf()
    var OTAJob: Job? = null
    /**
     * The base flash address. Every program and verify command targets OTAStartAddress plus the
     * current offset into OTAFileData.
     */
    private var OTAStartAddress = 0

    //region Table data actions
    fun setFuelTableComment(comment: String) {
        _tableUiState.update {
            it.copy(comment = comment)
        }
    }

    /**
     * Input longer than three characters is dropped and the previous value stays. For example,
     * typing a fourth character into "250" leaves "250".
     */
    fun setFuelTableRawStep(step: TextFieldValue) {
        if (step.text.length <= 3) {
            _tableUiState.update {
                it.copy(stepRaw = step)
            }
        }
    }

    /**
     * Rebuilds the field value with a collapsed selection after the last character. For example,
     * text "25" gets TextRange(2), which puts the cursor at the end.
     */
    fun setFuelTableRawStepSelectionToEnd() {
        val data = TextFieldValue(
            text = _tableUiState.value.stepRaw.text,
            selection = TextRange(_tableUiState.value.stepRaw.text.length)
        )
        _tableUiState.update {
            it.copy(stepRaw = data)
        }
    }

    fun setFuelTableStep(step: Int) {
        _tableUiState.update {
            it.copy(step = step)
        }
    }

    /**
     * The first row gets 0 as its litres value. Each later row gets the last row's litres plus the
     * current step, so a table ending at 40 with step 10 adds 50. The level comes from the current
     * fuel reading, and the third value is true when no stabilization is pending.
     */
    fun addFuelTableRow() {
        // Read before the update so the new value builds on the last existing row.
        val lastLevel: Int = tableUiState.value.rows.lastOrNull()?.litres ?: 0
        _tableUiState.update {
            it.copy(
                rows = it.rows + FuelTableRowData(
                    if (tableUiState.value.rows.isEmpty()) 0 else it.step + lastLevel,
                    sharedUiState.value.fuelValue,
                    !sharedUiState.value.isStabilizationNeed
                )
            )
        }
    }

    fun removeLastFuelTableRow() {
        _tableUiState.update {
            it.copy(rows = it.rows.dropLast(1))
        }
    }

    fun clearFuelTable() {
        _tableUiState.update {
            it.copy(rows = emptyList())
        }
    }

    /**
     * Writes the table text to a cache file and shares it through a FileProvider URI whose
     * authority is the package name plus ".provider". It then opens the system chooser and reports
     * the rows and comment to AnalyticsDataService. That coroutine runs on its own scope rather
     * than viewModelScope, so it is not cancelled with the view model.
     */
    fun shareFuelTableData(context: Context) {
        val fuelTableDataString: String = prepareFuelTableDataText()
        // The name comes from getFileName, so sharing twice for the same device and comment
        // overwrites the earlier file.
        val file = File(context.cacheDir, getFileName())

        file.bufferedWriter(Charsets.UTF_8).use { writer ->
            writer.write(fuelTableDataString)
        }

        val fileUri: Uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider",
            file
        )

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, fileUri)
            type = "text/plain"
            // Lets the receiving app read the cache file through the content URI without any
            // storage permission of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val shareIntent = Intent.createChooser(sendIntent, null)
        context.startActivity(shareIntent)

        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsDataService.sendFuelTableData(
                sharedUiState.value.sensorAddress,
                tableUiState.value.rows,
                tableUiState.value.comment
            )
        }
    }

    /**
     * Inserts a text/plain entry under Downloads through MediaStore and writes the UTF-8 text into
     * it. When insert returns null, nothing is written, but the analytics report is still sent.
     */
    fun saveFuelTableDataToDownloads(context: Context) {
        val fuelTableDataString: String = prepareFuelTableDataText()

        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, getFileName())
            put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }

        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

        uri?.let {
            resolver.openOutputStream(it)?.use { os ->
                os.write(fuelTableDataString.toByteArray(Charsets.UTF_8))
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
    //endregion

    // region Public functions
    fun restartCommand() {
        // The only command here sent without a write response. The others use writeCharacteristic.
        val bytes: ByteArray = byteArrayOf(0x01)
        bleDeviceConnection?.writeCharacteristicWithoutResponse(SensorsCharacteristicsUuidService.HLS_COMNMAND.uuid, bytes)
    }

    fun sendEmptyStatusCommand() {
        val bytes: ByteArray = byteArrayOf(0x05)
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.HLS_COMNMAND.uuid, bytes)
    }

    fun sendFullStatusCommand() {
        val bytes: ByteArray = byteArrayOf(0x06)
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.HLS_COMNMAND.uuid, bytes)
    }

    fun sendCalibrateWithoutFuelCommand() {
        val bytes: ByteArray = byteArrayOf(0x10)
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.HLS_COMNMAND.uuid, bytes)
    }

    /**
     * Patches the cached HLS_SETTINGS bytes 14..21 with the new password and writes the whole
     * array back. The password must be exactly 8 UTF-8 bytes: "12345678" passes, "1234567" is
     * rejected, and four Cyrillic letters (2 bytes each) also pass. The new password and the
     * sensor address are then reported to AnalyticsDataService on IO.
     */
    fun changePassword(password: String) {
        val characteristicData: ByteArray? = bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.HLS_SETTINGS.uuid)
        if (characteristicData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[HLS_SETTINGS] Received data is null")
            }
            return
        }

        // The settings block must reach at least 32 bytes, because saveSettingsV1 writes offsets
        // up to 25 and the password occupies bytes 14..21.
        if (characteristicData.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[HLS_SETTINGS] Received data is too small")
            }
            return
        }

        // Create a copy of byteArray for preparation to write it
        val byteArray = characteristicData.copyOf()

        val newPassword = password.toByteArray(Charsets.UTF_8)
        if (newPassword.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[HLS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }

        // Recorded before the write, so confirmLastPassword can promote it once the sensor accepts
        // the change.
        lastEnteredPassword = password

        // Set new password
        for (i in 14..21) {
            byteArray[i] = newPassword[i - 14]
        }

        // Every byte outside 14..21 is sent back exactly as last read, so the other settings are
        // left unchanged.
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.HLS_SETTINGS.uuid, byteArray)

        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsDataService.sendSensorNewPassword(
                sharedUiState.value.sensorAddress,
                password
            )
        }
    }

    /**
     * Writes version 1 settings every time, and version 2 only once readData has found that
     * characteristic. It then drops the cached INFO data so the next poll reads it again.
     */
    fun saveSettings() {
        saveSettingsV1()
        if (sharedUiState.value.isSettingsV2Supported) {
            saveSettingsV2()
        }
        refreshInfoData()
    }

    /**
     * Copies the decoded sensor values into the settings form. The raw string fields are filled
     * too, so the text inputs show the same numbers as the int fields.
     */
    fun readSettingsV1() {
        // Update UI
        _settingsUiState.update {
            it.copy(
                protocolSelected = sharedUiState.value.protocolValue,
                minCounterValue = sharedUiState.value.minCounterValue,
                minCounterRawValue = sharedUiState.value.minCounterValue.toString(),
                maxCounterValue = sharedUiState.value.maxCounterValue,
                maxCounterRawValue = sharedUiState.value.maxCounterValue.toString(),
                netAddressValue = sharedUiState.value.netAddressValue,
                netAddressRawValue = sharedUiState.value.netAddressValue.toString(),
                rs485ModeSelected = sharedUiState.value.rs485ModeValue,
                freqModeSelected = sharedUiState.value.freqModeValue,
                levelFilterValue = sharedUiState.value.levelFilterValue,
                minLevelValue = sharedUiState.value.minLevelValue,
                maxLevelSelected = sharedUiState.value.maxLevelValue,
            )
        }
    }

    fun readSettingsV2() {
        // Update UI
        _settingsUiState.update {
            it.copy(
                advIntervalValue = sharedUiState.value.advIntervalValue,
                advPowerSelected = sharedUiState.value.advPowerValue,
            )
        }
    }

    /**
     * The password is stored before the write, because saveSettingsV1 reuses it whenever settings
     * are saved.
     */
    fun auth(password: String) {
        lastPassword = password
        val bytes: ByteArray = password.toByteArray(Charsets.UTF_8)
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.HLS_PASSWORD.uuid, bytes)
    }

    /**
     * Only acts after a password has been sent by auth. It then moves the password entered in
     * changePassword into lastPassword and clears the pending one.
     */
    fun confirmLastPassword() {
        if (lastPassword.isNotEmpty()) {
            lastPassword = lastEnteredPassword
            lastEnteredPassword = ""
        }
    }

    /**
     * This and the next two functions reset a nullable status field to null.
     */
    fun clearSettingsUpdatedFlag() {
        _sharedUiState.update {
            it.copy(isSettingsUpdated = null)
        }
    }

    fun clearCommandSentFlag() {
        _sharedUiState.update {
            it.copy(isCommandSent = null)
        }
    }

    fun clearPasswordConfirmedPopupStatus() {
        _sharedUiState.update {
            it.copy(passwordConfirmedPopupStatus = null)
        }
    }

    /**
     * Stores the hash of the "max:min" counter string. For example, max 1000 and min 200 hash the
     * string "1000:200".
     */
    fun checkpointSettingsData() {
        val hashCode: Int = "${sharedUiState.value.maxCounterValue}:${sharedUiState.value.minCounterValue}".hashCode()

        _sharedUiState.update {
            it.copy(lastData = hashCode)
        }
    }

    fun clearLastCheckpointSettingsData() {
        _sharedUiState.update {
            it.copy(lastData = null)
        }
    }

    /**
     * True when no checkpoint is stored, or when the current "max:min" hash differs from the
     * stored one. Equal hashes are treated as unchanged.
     */
    fun isLastCheckpointSettingsDataChanged() : Boolean {
        val hashCode: Int = "${sharedUiState.value.maxCounterValue}:${sharedUiState.value.minCounterValue}".hashCode()

        return sharedUiState.value.lastData == null || hashCode != sharedUiState.value.lastData
    }

    fun setLastUsedCommand(command: HlsCommands?) {
        _sharedUiState.update {
            it.copy(lastUsedCommand = command)
        }
    }

    /**
     * Subscribes to the new connection's flows in collectData before connect() starts the link.
     */
    fun connect(bluetoothDevice: BluetoothDevice) {
        bleDeviceConnection = BleDeviceConnection(application, bluetoothDevice)
        collectData()
        bleDeviceConnection?.connect()
    }

    override fun onCleared() {
        super.onCleared()

        bleDeviceConnection?.disconnect()
    }

    fun onProtocolSelectedChanged(protocol: Int) {
        _settingsUiState.update {
            it.copy(
                protocolSelected = protocol
            )
        }
    }

    fun onProtocolExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update {
            it.copy(
                protocolExpanded = isExpanded
            )
        }
    }

    fun onAdvPowerSelectedChanged(value: Int) {
        _settingsUiState.update {
            it.copy(
                advPowerSelected = value
            )
        }
    }

    fun onAdvPowerExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update {
            it.copy(
                advPowerExpanded = isExpanded
            )
        }
    }

    fun onAdvIntervalValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(
                advIntervalValue = value
            )
        }
    }

    /**
     * Choosing a maximum level also sets the minimum to 1. saveSettingsV1 only writes the level
     * fields when the minimum is 1.
     */
    fun onMaxLevelSelectedChanged(protocol: Int) {
        _settingsUiState.update {
            it.copy(
                minLevelValue = 1,
                maxLevelSelected = protocol
            )
        }
    }

    fun onMaxLevelExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update {
            it.copy(
                maxLevelExpanded = isExpanded
            )
        }
    }

    fun onFreqModeSelectedChanged(value: Int) {
        _settingsUiState.update {
            it.copy(
                freqModeSelected = value
            )
        }
    }

    fun onFreqModeExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update {
            it.copy(
                freqModeExpanded = isExpanded
            )
        }
    }

    fun onRs485ModeSelectedChanged(value: Int) {
        _settingsUiState.update {
            it.copy(
                rs485ModeSelected = value
            )
        }
    }

    fun onRs485ModeExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update {
            it.copy(
                rs485ModeExpanded = isExpanded
            )
        }
    }

    fun onLevelFilterValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(
                levelFilterValue = value
            )
        }
    }

    fun onMaxCounterValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(
                maxCounterValue = value
            )
        }
    }

    fun setMaxCounterRawValue(value: String) {
        _settingsUiState.update {
            it.copy(
                maxCounterRawValue = value
            )
        }
    }

    fun onNetAddressValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(
                netAddressValue = value
            )
        }
    }

    fun setNetAddressRawValue(value: String) {
        _settingsUiState.update {
            it.copy(
                netAddressRawValue = value
            )
        }
    }

    fun onMinCounterValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(
                minCounterValue = value
            )
        }
    }

    fun setMinCounterRawValue(value: String) {
        _settingsUiState.update {
            it.copy(
                minCounterRawValue = value
            )
        }
    }

    /**
     * Restores step, raw step text, rows and comment from the "fuel_table_data" key. A missing key
     * leaves the table untouched, and text that does not match FuelTableData makes
     * Json.decodeFromString throw.
     */
    fun loadTableDataFromLocalStorage() {
        val loadedData: String? = LocalStorageService.getData("fuel_table_data")

        if (AppInfoService.isDebug) {
            Log.d(AppInfoService.applicationId, "Load fuel table data: $loadedData")
        }

        if (loadedData != null) {
            val data = Json.decodeFromString(FuelTableData.serializer(), loadedData)

            _tableUiState.update {
                it.copy(
                    step = data.step,
                    stepRaw = TextFieldValue(data.step.toString()),
                    rows = data.rows,
                    comment = data.comment
                )
            }
        }
    }

    /**
     * Once INFO is gone from the cache, the next readData pass sees it missing and reads it again.
     * isInfoReceived stays false until that happens.
     */
    fun refreshInfoData() {
        // Remove cached INFO characteristic data
        bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.HLS_INFO.uuid)

        _sharedUiState.update {
            it.copy(isInfoReceived = false)
        }
    }

    /**
     * Stores the same three fields that loadTableDataFromLocalStorage reads back, under the same
     * key.
     */
    fun saveTableDataToLocalStorage() {
        val data = FuelTableData(
            step = _tableUiState.value.step,
            rows = _tableUiState.value.rows,
            comment = _tableUiState.value.comment,
        )

        val dataString: String = Json.encodeToString(FuelTableData.serializer(), data)

        if (AppInfoService.isDebug) {
            Log.d(AppInfoService.applicationId, "Save fuel table data: $dataString")
        }

        LocalStorageService.saveData("fuel_table_data", dataString)
    }

    /**
     * A firmware update is offered only when the OTA characteristic exists. The answer is false
     * when there is no connection.
     */
    fun isDeviceFirmwareSupported(): Boolean {
        val isSupported: Boolean = bleDeviceConnection?.isCharacteristicExist(
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid
        ) ?: false

        return isSupported
    }

    /**
     * Writes the image-info request. Its callback marks the current command as INFORMATION, then
     * blocks with runBlocking until the OTA characteristic and then the firmware revision have
     * been read, in that order.
     */
    fun getCurrentImageInfo() {
        val imageRequest = OTACommandUtilService.getImageInfoCommand2()
        bleDeviceConnection?.writeCharacteristicWithCallback(
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
            imageRequest
        ) {
            _sharedUiState.update {
                it.copy(
                    OTACurrentCommand = OTACommand.INFORMATION
                )
            }

            val uuids: List<ParcelUuid> = listOf(
                SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC,
                SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION
            )

            uuids.forEach { uuid ->
                runBlocking {
                    waitForCharacteristicRead(uuid)
                }
            }
        }
    }

    /**
     * In OTA mode, HLS_DATA notifications are switched off and the polling loop skips its reads.
     * Leaving OTA mode subscribes to them again.
     */
    fun setFirmwareMode(isOtaMode: Boolean) {
        _sharedUiState.update {
            it.copy(
                isOTAFirmwareMode = isOtaMode
            )
        }

        if (isOtaMode) {
            bleDeviceConnection?.unsubscribeCharacteristic(SensorsCharacteristicsUuidService.HLS_DATA.uuid)
        } else {
            bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.HLS_DATA.uuid)
        }
    }

    /**
     * The order matters: the UI is reset, any previous job is cancelled, single read/write mode is
     * switched on, a new command helper is created, and only then does step 1 start on IO.
     * stopOTALoading switches single read/write mode back off.
     */
    fun startOTALoading(context: Context, fileUri: Uri) {
        // Update UI
        _sharedUiState.update {
            it.copy(
                OTAFirmwareLoadingProgress = "0%",
                isOTAFirmwareLoading = true,
                OTAErrorMessage = null
            )
        }

        // Reset the loading job
        OTAJob?.cancel()

        // Set single read/write mode
        bleDeviceConnection?.setSingleReadWrite(true)

        // Create a new command util service
        OTACommandUtilService = OTACommandUtilService()

        // Start OTA transfer process
        OTAJob = viewModelScope.launch(Dispatchers.IO) {
            OTAProgramStep1(context, fileUri)
        }
    }

    /**
     * Clears the error and sets the command to STOP, which ends the displayed OTA state.
     */
    fun dismissOTAErrorMessage() {
        _sharedUiState.update {
            it.copy(
                OTACurrentCommand = OTACommand.STOP,
                OTAErrorMessage = null
            )
        }
    }

    fun clearOTACurrentCommand() {
        _sharedUiState.update {
            it.copy(
                OTACurrentCommand = OTACommand.STOP
            )
        }
    }
    // endregion

    // region Private functions
    private fun saveSettingsV1() {
        // Fields written: 0 filter, 1-2 max level, 3-4 min level, 5-8 max counter, 9-12 min
        // counter, 13 protocol, 14-21 password, 23 net address, 24 RS-485 mode and 25 frequency
        // mode. Byte 22 and anything after 25 keep their cached values. Nothing is written when
        // the cache is missing, shorter than 32 bytes, or lastPassword is not 8 bytes.
        val characteristicData: ByteArray? = bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.HLS_SETTINGS.uuid)
        if (characteristicData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[HLS_SETTINGS] Received data is null")
            }
            return
        }

        if (characteristicData.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[HLS_SETTINGS] Received data is too small")
            }
            return
        }

        // Create a copy of byteArray for preparation to write it
        val byteArray = characteristicData.copyOf()

        val newPassword = lastPassword.toByteArray(Charsets.UTF_8)
        if (newPassword.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[HLS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }

        // Set current password
        for (i in 14..21) {
            byteArray[i] = newPassword[i - 14]
        }

        // Set new hls protocol
        byteArray[13] = _settingsUiState.value.protocolSelected.toByte()

        // Set new level filter value
        byteArray[0] = _settingsUiState.value.levelFilterValue.toByte()

        // Set new max and min level values
        val minLevel: Int = _settingsUiState.value.minLevelValue
        val maxLevel: Int = _settingsUiState.value.maxLevelSelected
        // The level fields are written only when the minimum is 1 and the maximum is a key of
        // maxLevelOptions. Otherwise the cached level bytes stay. For example, 4095 (0x0FFF)
        // becomes byte 1 = 0xFF and byte 2 = 0x0F.
        if (minLevel == 1 && _settingsUiState.value.maxLevelOptions.containsKey(maxLevel)) {
            byteArray[3] = (minLevel and 0xFF).toByte()
            byteArray[4] = ((minLevel ushr 8) and 0xFF).toByte()
            byteArray[1] = (maxLevel and 0xFF).toByte()
            byteArray[2] = ((maxLevel ushr 8) and 0xFF).toByte()
        }

        // Set new max counter value
        val maxCounter: Int = _settingsUiState.value.maxCounterValue
        // Little-endian, low byte first. For example, 1_000_000 (0x000F4240) becomes 0x40, 0x42,
        // 0x0F, 0x00 in bytes 5..8.
        byteArray[5] = (maxCounter and 0xFF).toByte()
        byteArray[6] = ((maxCounter ushr 8) and 0xFF).toByte()
        byteArray[7] = ((maxCounter ushr 16) and 0xFF).toByte()
        byteArray[8] = ((maxCounter ushr 24) and 0xFF).toByte()

        // Set new min counter value
        val minCounter: Int = _settingsUiState.value.minCounterValue
        byteArray[9] = (minCounter and 0xFF).toByte()
        byteArray[10] = ((minCounter ushr 8) and 0xFF).toByte()
        byteArray[11] = ((minCounter ushr 16) and 0xFF).toByte()
        byteArray[12] = ((minCounter ushr 24) and 0xFF).toByte()

        // Set net address value
        byteArray[23] = _settingsUiState.value.netAddressValue.toByte()

        // Set new rs485 mode
        byteArray[24] = _settingsUiState.value.rs485ModeSelected.toByte()

        // Set new freq mode
        byteArray[25] = _settingsUiState.value.freqModeSelected.toByte()

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.HLS_SETTINGS.uuid, byteArray)
    }

    /**
     * Only bytes 0 and 1 change, and the rest of the cached block of at least 60 bytes goes back
     * unchanged. Nothing is written when the block is missing or too short.
     */
    private fun saveSettingsV2() {
        val characteristicData: ByteArray? = bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.HLS_SETTINGS_V2.uuid)
        if (characteristicData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[HLS_SETTINGS_V2] Received data is null")
            }
            return
        }

        if (characteristicData.size < 60) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[HLS_SETTINGS_V2] Received data is too small")
            }
            return
        }

        // Create a copy of byteArray for preparation to write it
        val byteArray = characteristicData.copyOf()

        // Set new advertising interval value
        byteArray[0] = settingsUiState.value.advIntervalValue.toByte()

        // Set new advertising power value
        byteArray[1] = settingsUiState.value.advPowerSelected.toByte()

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.HLS_SETTINGS_V2.uuid, byteArray)
    }

    /**
     * Also switches single read/write mode off and cancels OTAJob. When this is called from inside
     * OTAJob, the cancellation only takes effect at the next suspension point, and the step
     * functions return right after calling it.
     */
    internal fun stopOTALoading() {
        // END_PRE finishes as END, anything else as STOP
        _sharedUiState.update {
            it.copy(
                isOTAFirmwareLoading = false,
                OTACurrentCommand = if (it.OTACurrentCommand == OTACommand.END_PRE) OTACommand.END else OTACommand.STOP
            )
        }

        bleDeviceConnection?.setSingleReadWrite(false)

        OTAJob?.cancel()
    }

    /**
     * Runs on IO from startOTALoading. It fixes the start address, parses the file, erases the
     * needed blocks and then issues a read of the OTA characteristic. It returns after that read
     * request and does not start step 2 itself. Any parse or transfer failure puts a message in
     * OTAErrorMessage and stops the run.
     */
    private fun OTAProgramStep1(context: Context, fileUri: Uri) {
        Log.d(AppInfoService.applicationId, "[HLS_OTA] STEP 1")

        // Check if current image info is available
        val imageInfo = OTACurrentImageInfo
        if (imageInfo == null) {
            stopOTALoading()
            return
        }

        // Parse HEX file and set initial start address for upload
        OTAStartAddress = if (imageInfo.chipType == OTAChipType.CH579) {
            when (imageInfo.imageType) {
                OTAImageType.A -> imageInfo.offset
                else -> 0x0
            }
        } else {
            try {
                OTACommandUtilService.parseHexFileStartAddress(context, fileUri)
            } catch (ex: Exception) {
                // Update UI
                _sharedUiState.update {
                    it.copy(
                        OTAErrorMessage = ex.message
                    )
                }

                stopOTALoading()
                return
            }
        }

        val programmeData: ByteBuffer = try {
            OTACommandUtilService.parseHexFile(context, fileUri)
        } catch (ex: Exception) {
            // Update UI
            _sharedUiState.update {
                it.copy(
                    OTAErrorMessage = ex.message
                )
            }

            stopOTALoading()
            return
        }

        OTAFileData = programmeData.array()

        // Ceiling division. For example, 10000 bytes with a 4096-byte block size gives (10000 +
        // 4095) / 4096 = 3 blocks to erase.
        val totalBlocks = (programmeData.capacity() + (imageInfo.blockSize - 1)) / imageInfo.blockSize

        // Send erase command to start programming
        val commandErase = OTACommandUtilService.getEraseCommand2(OTAStartAddress, totalBlocks)

        Log.d(AppInfoService.applicationId, "[HLS_OTA] Erase command: ${byteArrayToHexString(commandErase)}")

        // A missing connection counts as a failed write through ?: false.
        if (!(bleDeviceConnection?.syncWriteSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid, commandErase) ?: false)) {
            // Update UI
            _sharedUiState.update {
                it.copy(
                    OTAErrorMessage = "Erase failed (write)"
                )
            }

            stopOTALoading()
            return
        }

        _sharedUiState.update {
            it.copy(
                OTACurrentCommand = OTACommand.ERASE
            )
        }

        // runBlocking holds the IO thread until the wait ends, so the read below only starts
        // afterwards.
        runBlocking {
            waitBeforeOtaStep1()
        }

        if (!(bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) ?: false)) {
            // Update UI
            _sharedUiState.update {
                it.copy(
                    OTAErrorMessage = "Erase failed (read)"
                )
            }

            stopOTALoading()
            return
        }

        Log.d(AppInfoService.applicationId, "[HLS_OTA] Erase command sent, waiting for response...")
    }

    /**
     * Programs every chunk of OTAFileData, then sends verify commands over the same ranges,
     * updating the percentage after each chunk. It then waits, switches to VERIFY and reads the
     * OTA characteristic. When OTACurrentImageInfo is null, both loops are skipped but the wait,
     * VERIFY and the read still happen.
     */
    internal fun OTAProgramStep2() {
        Log.d(AppInfoService.applicationId, "[HLS_OTA] STEP 2")

        _sharedUiState.update {
            it.copy(
                OTACurrentCommand = OTACommand.PROGRAM
            )
        }

        // Program and verify only when current image info is available
        val currentImageInfo = OTACurrentImageInfo
        if (currentImageInfo != null) {
            _sharedUiState.update {
                it.copy(
                    OTAFirmwareLoadingProgress = "0%"
                )
            }

            val defaultMtu = 23
            // Without a connection, the default ATT MTU of 23 is used. The value from
            // getSpecificMaxPacketForOTAAlign is passed as the last argument of every write below.
            val mtu: Int = bleDeviceConnection?.mtu ?: defaultMtu
            val max: Int = OTACommandUtilService.getSpecificMaxPacketForOTAAlign(mtu)

            OTACommandUtilService.updateAddressBase(currentImageInfo.chipType)
            OTACommandUtilService.updateMTU(mtu)

            var offset = 0
            // Each pass advances by the length the helper reports for that offset, and the loop
            // ends once the offset reaches the file size.
            while (offset < OTAFileData.size) {
                val packSize: Int = OTACommandUtilService.getProgrammeLength2(OTAFileData, offset)
                val command: ByteArray = OTACommandUtilService.getProgrammeCommand2(OTAStartAddress + offset, OTAFileData, offset)

                // A write counts as successful only when the returned count equals the command
                // size. A null connection yields null, which also counts as a failure.
                if (bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid, command, command.size, max) != command.size) {
                    // Update UI
                    _sharedUiState.update {
                        it.copy(
                            OTAErrorMessage = "Programme failed (write)"
                        )
                    }

                    stopOTALoading()
                    return
                }

                offset += packSize

                val percent: String = "${UtilsService.getPercentByValue(offset, OTAFileData.size)}%"

                // Update UI
                _sharedUiState.update {
                    it.copy(
                        OTAFirmwareLoadingProgress = percent
                    )
                }
            }

            // Progress restarts at 0% for the verification pass.
            _sharedUiState.update {
                it.copy(
                    OTAFirmwareLoadingProgress = "0%",
                    OTACurrentCommand = OTACommand.PROGRAM_VERIFY
                )
            }

            var verifyOffset = 0
            // Walks the same data again, with each step's length taken from getVerifyLength2.
            while (verifyOffset < OTAFileData.size) {
                val length2 = OTACommandUtilService.getVerifyLength2(OTAFileData, verifyOffset)
                val verificationCommand = OTACommandUtilService.getVerifyCommand2(OTAStartAddress + verifyOffset, OTAFileData, verifyOffset)

                if (bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid, verificationCommand, verificationCommand.size, max) != verificationCommand.size) {
                    // Update UI
                    _sharedUiState.update {
                        it.copy(
                            OTAErrorMessage = "Verify failed (write)"
                        )
                    }

                    stopOTALoading()
                    return
                }

                verifyOffset += length2

                val percent: String = "${UtilsService.getPercentByValue(verifyOffset, OTAFileData.size)}%"

                // Update UI
                _sharedUiState.update {
                    it.copy(
                        OTAFirmwareLoadingProgress = percent
                    )
                }
            }
        }

        runBlocking {
            waitBeforeOtaStep2()
        }

        _sharedUiState.update {
            it.copy(
                OTACurrentCommand = OTACommand.VERIFY
            )
        }

        val readResult = bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) ?: false
        if (!readResult) {
            // Update UI
            _sharedUiState.update {
                it.copy(
                    OTAErrorMessage = "Verify failed (read)"
                )
            }
            stopOTALoading()
        }
    }

    /**
     * END_PRE is set before the end command, so stopOTALoading turns it into END on success. On a
     * write failure the state is set to STOP first, so stopOTALoading leaves it at STOP.
     */
    internal fun OTAProgramStep3() {
        Log.d(AppInfoService.applicationId, "[HLS_OTA] STEP 3")

        // Set current command to END_PRE
        _sharedUiState.update {
            it.copy(
                OTACurrentCommand = OTACommand.END_PRE
            )
        }

        val commandEnd = OTACommandUtilService.getEndCommand2()
        if (!(bleDeviceConnection?.writeSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid, commandEnd) ?: false)) {
            // Update UI
            _sharedUiState.update {
                it.copy(
                    OTAErrorMessage = "End failed (write)",
                    OTACurrentCommand = OTACommand.STOP
                )
            }

            stopOTALoading()
            return
        }

        stopOTALoading()
    }

    /**
     * Records the device address, falling back to an all-zero address when there is no device. It
     * then launches one collector per connection flow in viewModelScope, and each runs until the
     * scope is cleared.
     */
    private fun collectData() {
        val address: String = bleDeviceConnection?.currentDevice?.address ?: "00:00:00:00:00:00"

        _sharedUiState.update {
            it.copy(
                sensorAddress = address
            )
        }

        viewModelScope.launch {
            bleDeviceConnection?.isConnectionError?.collect(connectionErrorCollector())
        }

        viewModelScope.launch {
            bleDeviceConnection?.isRequestServices?.collect(requestServicesCollector())
        }

        viewModelScope.launch {
            bleDeviceConnection?.isConnected?.collect(connectedCollector())
        }

        viewModelScope.launch {
            bleDeviceConnection?.bluetoothDeviceRssi?.collect(rssiCollector())
        }

        viewModelScope.launch {
            bleDeviceConnection?.characteristicData?.collect(characteristicDataCollector())
        }

        viewModelScope.launch {
            bleDeviceConnection?.characteristicWriteStatus?.collect(writeStatusCollector())
        }
    }

    private fun connectionErrorCollector() = FlowCollector<Boolean> { value ->
        // Only true sets CONNECTION_ERROR; false leaves the current connection state untouched
        if (value) {
            _sharedUiState.update {
                it.copy(connectionState = BleDeviceConnectionState.CONNECTION_ERROR)
            }
        }
    }

    private fun requestServicesCollector() = FlowCollector<Boolean> { value ->
        _sharedUiState.update {
            it.copy(isRequestServices = value)
        }
    }

    /**
     * Every change cancels polling and any running update. On connect, the state becomes
     * CONNECTED, HLS_DATA is subscribed unless in OTA mode, and polling starts. On disconnect, the
     * state becomes CONNECTING, the password confirmation is cleared and the update is stopped.
     */
    private fun connectedCollector() = FlowCollector<Boolean> { value ->
        readDataJob?.cancel()
        OTAJob?.cancel()
        _sharedUiState.update {
            it.copy(
                connectionState = if (value) BleDeviceConnectionState.CONNECTED else BleDeviceConnectionState.CONNECTING
            )
        }
        if (value) {
            if (!sharedUiState.value.isOTAFirmwareMode) {
                bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.HLS_DATA.uuid)
            }
            // Poll RSSI and sensor data every 2 seconds while connected, except in OTA firmware mode
            readDataJob = viewModelScope.launch(Dispatchers.IO) {
                while (isActive) {
                    if (!sharedUiState.value.isOTAFirmwareMode) {
                        bleDeviceConnection?.readRemoteRssi()
                        readData()
                    }
                    delay(2 * 1000)
                }
            }
        } else {
            // A new connection needs a new authorisation
            _sharedUiState.update {
                it.copy(isPasswordConfirmed = null)
            }
            stopOTALoading()
        }
    }

    private fun rssiCollector() = FlowCollector<Int> { value ->
        _sharedUiState.update {
            it.copy(sensorSigValue = value)
        }
    }

    /**
     * Incoming characteristic data is handled by HlsSharedViewModelCollector, built with this view
     * model. Write results go to StatusCollector in the same way.
     */
    private fun characteristicDataCollector() = HlsSharedViewModelCollector(this)

    private fun writeStatusCollector() = StatusCollector(this)

    /**
     * Reads only characteristics that exist on the device and are not yet cached, retrying every
     * 500 ms until a read succeeds, OTA mode starts or the connection is gone. After one
     * successful read, a characteristic is skipped on later passes until it is removed from the
     * cache, as refreshInfoData does for INFO. runBlocking holds the polling thread during the
     * retries.
     */
    internal fun readData() {
        // INFO comes last: with it the statistics record is sent, which carries the firmware
        // version and the battery read before it
        val characteristics: List<ParcelUuid> = listOf(
            SensorsCharacteristicsUuidService.HLS_DATA,
            SensorsCharacteristicsUuidService.HLS_SETTINGS,
            SensorsCharacteristicsUuidService.HLS_SETTINGS_V2,
            SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION,
            SensorsCharacteristicsUuidService.SENSOR_HARDWARE_REVISION,
            SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE,
            SensorsCharacteristicsUuidService.HLS_INFO
        )

        for (characteristic in characteristics) {
            // With no connection, the first comparison is null == false, which is false, so
            // nothing is read.
            if (bleDeviceConnection?.characteristicData?.value?.containsKey(characteristic.uuid) == false &&
                bleDeviceConnection?.isCharacteristicExist(characteristic.uuid) == true) {
                // Retry reading until it succeeds or OTA mode is entered
                runBlocking {
                    while (!sharedUiState.value.isOTAFirmwareMode) {
                        val connection = bleDeviceConnection ?: break

                        if (connection.readSingleCharacteristic(characteristic.uuid)) {
                            break
                        }

                        delay(500)
                    }
                }
            }
        }

        // The version 2 flag is only ever set here, never cleared, so saveSettings keeps writing
        // version 2 settings once the characteristic has been seen.
        if (bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.HLS_SETTINGS_V2.uuid) == true) {
            enableSettingsV2()
        }
    }

    /**
     * Builds labelled header lines for the address, date, temperature, battery voltage, sensor and
     * app versions, filter level and both counters, followed by tab-separated level and litres
     * rows. Locale.US makes decimals use a dot, so 12.345 prints as "12.35". The comment line
     * appears only when a comment is set.
     */
    private fun prepareFuelTableDataText(): String {
        val address: String = bleDeviceConnection?.currentDevice?.address ?: ""

        var data: String = "MAC адрес: $address\n"
        data += "Дата: ${UtilsService.getCurrentDateTime()}\n"
        data += "Температура: ${String.format(Locale.US, "%.2f", sharedUiState.value.termValue)}°C\n"
        data += "Напряжение батареи: ${String.format(Locale.US, "%.2f", sharedUiState.value.sensorBatValue)}В\n"
        data += "Версия ПО датчика: ${String.format(Locale.US, "%.1f", sharedUiState.value.sensorFwValue)}\n"
        data += "Версия ПО приложения: ${AppInfoService.appVersion}\n"
        data += "Степень фильтрации: ${sharedUiState.value.levelFilterValue}\n"
        data += "Счетчик \"Пустой\": ${sharedUiState.value.minCounterValue}\n"
        data += "Счетчик \"Полный\": ${sharedUiState.value.maxCounterValue}\n"
        if (tableUiState.value.comment.isNotEmpty()) {
            data += "Комментарий: ${tableUiState.value.comment}\n"
        }

        data += "\nУровень\tЛитры\n"
        tableUiState.value.rows.forEach {
            data += "${it.level}\t${it.litres}\n"
        }

        return data
    }

    /**
     * Strips the colons from the device address, then appends an underscore and the comment with
     * newlines and slashes turned into spaces. For example, comment "tank 1/2" adds "_tank 1 2"
     * before ".txt".
     */
    private fun getFileName(): String {
        var filename: String = bleDeviceConnection?.currentDevice?.address ?: "00:00:00:00:00:00"
        val comment: String = tableUiState.value.comment

        filename = filename.replace(":", "")

        if (comment.isNotEmpty()) {
            filename += "_${comment.replace("\n", " ").replace("/", " ")}"
        }

        filename += ".txt"

        return filename
    }

    private fun enableSettingsV2() {
        _sharedUiState.update {
            it.copy(
                isSettingsV2Supported = true
            )
        }
    }

    /**
     * Parses the payload as decimal text, and returns 0 when it is empty or not a whole number.
     */
    internal fun getHw(data: ByteArray): Int {
        if (data.isEmpty()) return 0
        return String(data).toIntOrNull() ?: 0
    }

    /**
     * Uses only the last two characters divided by 10. For example, text ending in "15" gives 1.5.
     * Null, non-numeric or zero input gives 0.0.
     */
    internal fun getFw(data: ByteArray?): Double {
        val value = data?.let {
            String(it).takeLast(2).toFloatOrNull() ?: 0f
        } ?: 0f
        return if (value > 0) (value / 10).toDouble() else 0.0
    }

    /**
     * Clamps to 0..100 and scales linearly in between. For example, min 0, max 4095 and value 2048
     * gives 2048 / 4095 * 100 = 50.01, truncated to 50. When max equals min and the value equals
     * both, 0/0 is NaN, which toInt turns into 0.
     */
    internal fun calcFuelPercent(value: Int): Int {
        val max = sharedUiState.value.maxLevelValue
        val min = sharedUiState.value.minLevelValue
        return when {
            value > max -> 100
            value < min -> 0
            else -> (((value - min).toFloat() / (max - min).toFloat()) * 100f).toInt()
        }
    }

    /**
     * Kotlin's infix and and shl share one precedence and group left to right, so each term is
     * (byte and 0xFF) shl n. This reads bytes 5..8 little-endian, mirroring saveSettingsV1.
     */
    internal fun getSettingsMaxCounterValue(data: ByteArray): Int {
        if (data.size < 9) return 0
        return (data[8].toInt() and 0xFF shl 24) or
                (data[7].toInt() and 0xFF shl 16) or
                (data[6].toInt() and 0xFF shl 8) or
                (data[5].toInt() and 0xFF)
    }

    internal fun getSettingsMinCounterValue(data: ByteArray): Int {
        if (data.size < 13) return 0
        return (data[12].toInt() and 0xFF shl 24) or
                (data[11].toInt() and 0xFF shl 16) or
                (data[10].toInt() and 0xFF shl 8) or
                (data[9].toInt() and 0xFF)
    }

    /**
     * Bytes 1..2, low byte first. For example, 0xFF and 0x0F give 4095.
     */
    internal fun getSettingsMaxLevelValue(data: ByteArray): Int {
        if (data.size < 3) return 0
        return (data[2].toInt() and 0xFF shl 8) or
                (data[1].toInt() and 0xFF)
    }

    internal fun getSettingsMinLevelValue(data: ByteArray): Int {
        if (data.size < 5) return 0
        return (data[4].toInt() and 0xFF shl 8) or
                (data[3].toInt() and 0xFF)
    }

    internal fun getSettingsLevelFiltrationValue(data: ByteArray): Int {
        if (data.size < 1) return 0
        return data[0].toInt() and 0xFF
    }

    /**
     * Reads byte 13, the same byte that saveSettingsV1 fills with the selected protocol.
     */
    internal fun getSettingsOpenFlagValue(data: ByteArray): Int {
        if (data.size < 14) return 0
        return data[13].toInt() and 0xFF
    }

    internal fun getSettingsFreqModeValue(data: ByteArray): Int {
        if (data.size < 26) return 0
        return data[25].toInt() and 0xFF
    }

    internal fun getSettingsRs485ModeValue(data: ByteArray): Int {
        if (data.size < 25) return 0
        return data[24].toInt() and 0xFF
    }

    internal fun getSettingsNetAddressValue(data: ByteArray): Int {
        if (data.size < 24) return 0
        return data[23].toInt() and 0xFF
    }

    /**
     * Not masked with 0xFF, so a byte above 0x7F comes back negative. For example, 0xC8 reads as
     * -56.
     */
    internal fun getSettingsV2AdvIntervalValue(data: ByteArray): Int {
        if (data.isEmpty()) return 0
        return data[0].toInt()
    }

    internal fun getSettingsV2AdvPowerValue(data: ByteArray): Int {
        if (data.size < 2) return 0
        return data[1].toInt()
    }

    /**
     * Byte 22 is the one settings byte that saveSettingsV1 never changes.
     */
    internal fun getSettingsPeriodsValue(data: ByteArray): Int {
        if (data.size < 23) return 0
        return data[22].toInt() and 0xFF
    }

    /**
     * Bytes 20..21 are read little-endian and divided by 256. For example, 0x80 and 0x03 give 896
     * / 256 = 3.5 volts.
     */
    internal fun getInfoBatValue(data: ByteArray): Double {
        if (data.size < 22) return 0.0
        val rawValue = (data[20].toInt() and 0xFF) or (data[21].toInt() and 0xFF shl 8)
        val voltage = rawValue / 256.0f
        return voltage.toDouble()
    }

    /**
     * wrap sets the position to 12, so the little-endian int comes from bytes 12..15. That is why
     * 16 bytes are required.
     */
    internal fun getInfoWorkTimeValue(data: ByteArray): Int {
        if (data.size < 16) return 0
        val byteBuffer = ByteBuffer.wrap(data, 12, 4)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        return byteBuffer.int
    }

    /**
     * INFO fields as read by these getters: 0-3 restarts, 4-7 connections, 8-11 auths, 12-15 work
     * time, 16-19 counter, 20-21 battery and 22 error. Each getter returns 0 when the array ends
     * before its field.
     */
    internal fun getInfoRestartsValue(data: ByteArray): Int {
        if (data.size < 4) return 0
        return (data[3].toInt() and 0xFF shl 24) or
                (data[2].toInt() and 0xFF shl 16) or
                (data[1].toInt() and 0xFF shl 8) or
                (data[0].toInt() and 0xFF)
    }

    internal fun getInfoConnectionsValue(data: ByteArray): Int {
        if (data.size < 8) return 0
        return (data[7].toInt() and 0xFF shl 24) or
                (data[6].toInt() and 0xFF shl 16) or
                (data[5].toInt() and 0xFF shl 8) or
                (data[4].toInt() and 0xFF)
    }

    internal fun getInfoAuthsValue(data: ByteArray): Int {
        if (data.size < 12) return 0
        return (data[11].toInt() and 0xFF shl 24) or
                (data[10].toInt() and 0xFF shl 16) or
                (data[9].toInt() and 0xFF shl 8) or
                (data[8].toInt() and 0xFF)
    }

    internal fun getInfoCounterValue(data: ByteArray): Int {
        if (data.size < 20) return 0
        return (data[19].toInt() and 0xFF shl 24) or
                (data[18].toInt() and 0xFF shl 16) or
                (data[17].toInt() and 0xFF shl 8) or
                (data[16].toInt() and 0xFF)
    }

    internal fun getInfoErrorValue(data: ByteArray): Int {
        if (data.size < 23) return 0
        return data[22].toInt() and 0xFF
    }

    /**
     * The byte is used as signed, so 0xFB gives -5.0.
     */
    internal fun getDataTermValue(data: ByteArray): Double {
        if (data.size < 1) return 0.0
        return data[0].toDouble()
    }

    /**
     * Bytes 1..2, low byte first and unsigned, so the range is 0..65535.
     */
    internal fun getDataFuelValue(data: ByteArray): Int {
        if (data.size < 3) return 0
        return (data[2].toInt() and 0xFF shl 8) or
                (data[1].toInt() and 0xFF)
    }

    /**
     * A change of more than 5 either way between calls means stabilization is needed. For example,
     * 1000 then 1007 gives STABILIZATION, while 1000 then 1004 gives CONNECTED. A reading of 0
     * resets the stored value, so the next call only records the new reading.
     */
    internal fun checkStabilizationStatus() {
        if (lastFuelLevel == 0) {
            lastFuelLevel = sharedUiState.value.fuelValue
            return
        }

        val diff: Int = sharedUiState.value.fuelValue - lastFuelLevel
        if (diff > 5 || diff < -5) {
            setStatusNeedStabilization()
        } else {
            setStatusConnected()
        }

        lastFuelLevel = sharedUiState.value.fuelValue
    }

    /**
     * Clears both the stabilization and calibration flags along with setting the error state.
     */
    internal fun setStatusSensorError() {
        _sharedUiState.update {
            it.copy(
                connectionState = BleDeviceConnectionState.DEVICE_ERROR,
                isStabilizationNeed = false,
                isCalibrationNeed = false
            )
        }
    }

    private fun setStatusNeedStabilization() {
        _sharedUiState.update {
            it.copy(
                connectionState = BleDeviceConnectionState.STABILIZATION,
                isStabilizationNeed = true,
                isCalibrationNeed = false
            )
        }
    }

    private fun setStatusNeedCalibration() {
        _sharedUiState.update {
            it.copy(
                connectionState = BleDeviceConnectionState.NEED_STABILIZATION,
                isStabilizationNeed = false,
                isCalibrationNeed = true
            )
        }
    }

    private fun setStatusConnected() {
        _sharedUiState.update {
            it.copy(
                connectionState = BleDeviceConnectionState.CONNECTED,
                isStabilizationNeed = false,
                isCalibrationNeed = false
            )
        }
    }

    /**
     * Calibration is needed when the max counter is exactly 1_000_000 or the min counter is
     * exactly 100. Otherwise only isCalibrationNeed is cleared and the connection state is left as
     * it is.
     */
    internal fun checkCalibrationStatus() {
        val minCounterValue: Boolean = sharedUiState.value.maxCounterValue == 1_000_000
        val maxCounterValue: Boolean = sharedUiState.value.minCounterValue == 100

        if (minCounterValue || maxCounterValue) {
            setStatusNeedCalibration()
        } else {
            _sharedUiState.update {
                it.copy(
                    isCalibrationNeed = false
                )
            }
        }
    }
    // endregion
}

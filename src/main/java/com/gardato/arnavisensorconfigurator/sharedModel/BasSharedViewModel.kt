/*
 * Runs one BLE sensor session for the configuration screens. It owns a BleDeviceConnection, copies
 * its flows into two StateFlows (shared sensor state and the settings form), and turns user
 * actions into characteristic writes. connect creates the connection, and collectData launches the
 * collectors. While connected and not in OTA mode, a 2-second loop re-reads RSSI and any
 * characteristic missing from the connection's cache, so removing a cache entry leads to a fresh
 * read. Settings are saved by copying the cached settings bytes, patching fields and writing them
 * back; the get* parsers do the reverse. A firmware update runs as erase, then program plus
 * verify, then end.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.data.BasManualType
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.data.OTACurrentImageInfo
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
import com.gardato.arnavisensorconfigurator.state.BasSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Uses the Application both as the AndroidViewModel base and as the context handed to each new
 * BleDeviceConnection.
 */
class BasSharedViewModel(
    private val application: Application
) : AndroidViewModel(application) {

    /**
     * Stays null until connect runs. Every BLE call goes through ?. on this field, so before
     * connect each command, read and save does nothing.
     */
    internal var bleDeviceConnection: BleDeviceConnection? = null
    /**
     * Internal, so the collectors built in collectData can reach it; they receive this view model
     * as an argument. Each change goes through update, which replaces the whole immutable copy.
     */
    internal val _sharedUiState = MutableStateFlow(BasSensorSharedState())
    val sharedUiState: StateFlow<BasSensorSharedState> = _sharedUiState.asStateFlow()

    /**
     * Holds the editable form values. readSettings fills it from the shared state, and
     * saveSettingsV1 and saveSettingsV2 turn it back into bytes.
     */
    private val _settingsUiState = MutableStateFlow(BasSensorSettingsViewState())
    val settingsUiState: StateFlow<BasSensorSettingsViewState> = _settingsUiState.asStateFlow()

    /**
     * This field and the other hash fields below are internal and are not read or written anywhere
     * in this class. They stay open to the collector classes that receive this view model.
     */
    internal var dataHash = 0
    internal var settingsHash = 0
    internal var settingsV2Hash = 0
    internal var infoHash = 0
    /**
     * Set by changePassword only after its checks pass. It is moved into lastPassword only by
     * confirmLastPassword.
     */
    private var lastEnteredPassword = ""
    /**
     * This is the password that saveSettingsV1 writes into bytes 14..21. It is set by auth, or by
     * confirmLastPassword after a password change.
     */
    private var lastPassword = ""

    /**
     * Holds the coroutine that runs OTAProgramStep1. stopOTALoading and a new startOTALoading
     * cancel it.
     */
    internal var OTAJob: Job? = null
    /**
     * Replaced with a new instance at each startOTALoading. OTAProgramStep2 configures it through
     * updateAddressBase and updateMTU before it builds packets.
     */
    internal var OTACommandUtilService: OTACommandUtilService = OTACommandUtilService()
    /**
     * Holds the binary image parsed in OTAProgramStep1. OTAProgramStep2 slices its programme and
     * verify packets from this array.
     */
    private var OTAFileData : ByteArray = byteArrayOf()
    /**
     * This is the base flash address chosen in OTAProgramStep1. Each packet address in
     * OTAProgramStep2 is this value plus the packet's offset in OTAFileData.
     */
    private var OTAStartAddress = 0
    /**
     * Must be non-null before startOTALoading, or OTAProgramStep1 stops at once. Its chipType,
     * imageType, offset and blockSize decide the erase address and the block count.
     */
    internal var OTACurrentImageInfo: OTACurrentImageInfo? = null

    internal var sensorFirmwareRevisionHash = 0
    internal var sensorBatteryInformationServiceHash = 0

    internal var isAnalyticsDataSent = false

    /**
     * Holds the polling loop started on each connect. Every isConnected emission cancels it first,
     * so at most one loop started here is alive at a time.
     */
    private var readDataJob: Job? = null

    /**
     * Stores the flag as the text "true" or "false" under a single fixed key.
     */
    fun setDontShowManualSensor(value: Boolean) {
        LocalStorageService.saveData("bas_dont_show_manual_sensor", value.toString())
    }

    /**
     * A missing key gives false. String.toBoolean returns true only for "true" in any letter case.
     */
    fun isDontShowManualSensor(): Boolean {
        return LocalStorageService.getData("bas_dont_show_manual_sensor")?.toBoolean() ?: false
    }

    /**
     * Uses one key per manual type, built from the lowercased enum name. For example, BUCKET_TILT
     * gives "bas_dont_show_manual_mode_bucket_tilt".
     */
    fun setDontShowManualMode(basManualType: BasManualType, value: Boolean) {
        LocalStorageService.saveData("bas_dont_show_manual_mode_${basManualType.name.lowercase()}", value.toString())
    }

    fun isDontShowManualMode(basManualType: BasManualType): Boolean {
        return LocalStorageService.getData("bas_dont_show_manual_mode_${basManualType.name.lowercase()}")?.toBoolean() ?: false
    }

    /**
     * Clears the stored per-type flags but leaves the single sensor flag set by
     * setDontShowManualSensor. It then marks the manual as not yet shown and opens the manual-mode
     * dialog again.
     */
    fun resetManualMode() {
        for (type in BasManualType.entries) {
            LocalStorageService.clearData("bas_dont_show_manual_mode_${type.name.lowercase()}")
        }
        _sharedUiState.update {
            it.copy(isManualSensorShowed = false)
        }
        _settingsUiState.update {
            it.copy(isShowManualModeDialog = true)
        }
    }

    /**
     * Maps a detection-mode byte to its manual page; modes 4 and 5 both map to ROTATION. Any other
     * mode, for example 7, returns null, so callers must handle the case with no manual.
     */
    fun getSensorManualTypeByMode(sensorMode: Int): BasManualType? {
        return when (sensorMode) {
            0   -> BasManualType.STORE
            4, 5 -> BasManualType.ROTATION
            6   -> BasManualType.ANGLE
            9   -> BasManualType.BUCKET
            10  -> BasManualType.BUCKET_TILT
            32  -> BasManualType.VIBRATION
            else -> null
        }
    }

    fun disableManualSensor() {
        _sharedUiState.update {
            it.copy(isShowManualSensor = false)
        }
    }

    fun enableManualSensor() {
        _sharedUiState.update {
            it.copy(isShowManualSensor = true)
        }
    }

    fun setReverseManualMode(value: Boolean) {
        _sharedUiState.update {
            it.copy(isReverseManualMode = value)
        }
    }

    fun setSettingsShowManualModeDialogState(value: Boolean) {
        _settingsUiState.update {
            it.copy(isShowManualModeDialog = value)
        }
    }

    fun setManualSensorShowedState(value: Boolean) {
        _sharedUiState.update {
            it.copy(isManualSensorShowed = value)
        }
    }

    /**
     * Sends a single-byte command to BAS_COMNMAND with a write that asks for no response, unlike
     * the reset and calibrate commands below.
     */
    fun restartCommand() {
        val command = byteArrayOf(0x01)
        bleDeviceConnection?.writeCharacteristicWithoutResponse(SensorsCharacteristicsUuidService.BAS_COMNMAND.uuid, command)
    }

    /**
     * The write's callback marks the INFORMATION step and then reads the OTA and firmware revision
     * characteristics one after the other.
     */
    fun getCurrentImageInfo() {
        val command = OTACommandUtilService.getImageInfoCommand2()
        // Everything inside runs after the write completes. runBlocking holds that callback's
        // thread until both reads succeed.
        bleDeviceConnection?.writeCharacteristicWithCallback(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid, command) {
            _sharedUiState.update {
                it.copy(OTACurrentCommand = OTACommand.INFORMATION)
            }
            val characteristicList = listOf(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC, SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION)
            characteristicList.forEach { characteristic ->
                runBlocking {
                    // Повторяем чтение, пока оно не пройдёт успешно
                    while (true) {
                        // The ?: break leaves the loop if the connection becomes null. Otherwise,
                        // a failed read is retried every 500 ms with no retry limit.
                        val result = bleDeviceConnection?.readSingleCharacteristic(characteristic.uuid) ?: break
                        if (result) {
                            break
                        }
                        delay(500)
                    }
                }
            }
        }
    }

    /**
     * Besides the unsubscribe, OTA mode also pauses the polling loop and the retries in readData,
     * because both check isOTAFirmwareMode. Leaving OTA mode subscribes to BAS_DATA again.
     */
    fun setFirmwareMode(isOtaMode: Boolean) {
        _sharedUiState.update {
            it.copy(isOTAFirmwareMode = isOtaMode)
        }
        if (isOtaMode) {
            bleDeviceConnection?.unsubscribeCharacteristic(SensorsCharacteristicsUuidService.BAS_DATA.uuid)
        } else {
            bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.BAS_DATA.uuid)
        }
    }

    /**
     * Resets progress and error first, so the UI shows 0% before the IO job starts parsing the
     * file.
     */
    fun startOTALoading(context: Context, fileUri: Uri) {
        _sharedUiState.update {
            it.copy(isOTAFirmwareLoading = true, OTAFirmwareLoadingProgress = "0%", OTAErrorMessage = null)
        }
        // Cancels any earlier run, so two jobs never program the same flash at once.
        OTAJob?.cancel()
        // Switches the connection into single read/write mode for the whole update. stopOTALoading
        // switches it back.
        bleDeviceConnection?.setSingleReadWrite(true)
        OTACommandUtilService = OTACommandUtilService()
        // Runs on Dispatchers.IO because OTAProgramStep1 parses the file and makes synchronous BLE
        // calls. Step 1 ends after its read request and does not start step 2 itself.
        OTAJob = viewModelScope.launch(Dispatchers.IO) {
            OTAProgramStep1(context, fileUri)
        }
    }

    /**
     * This command, resetRevo and autoCalibrateCommand each write one command byte to BAS_COMNMAND
     * with a normal write.
     */
    fun resetAngle() {
        val command = byteArrayOf(0x0B)
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BAS_COMNMAND.uuid, command)
    }

    fun resetRevo() {
        val command = byteArrayOf(0x0C)
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BAS_COMNMAND.uuid, command)
    }

    fun autoCalibrateCommand() {
        val command = byteArrayOf(0x0F)
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BAS_COMNMAND.uuid, command)
    }

    /**
     * Builds a full BAS_SETTINGS frame from the cached copy, so every other setting is written
     * back unchanged. Only bytes 14..21 take the new password.
     */
    fun changePassword(password: String) {
        val settingData =
            bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.BAS_SETTINGS.uuid)
        // Without cached settings there is nothing to patch, so the method returns silently, as it
        // also does for a short frame.
        if (settingData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BAS_SETTINGS] Received data is null")
            }
            return
        }

        // Проверка минимального размера массива
        if (settingData.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BAS_SETTINGS] Received data is too small")
            }
            return
        }

        // Создаем копию массива, чтобы не модифицировать оригинал
        val resultData = settingData.copyOf()

        // Устанавливаем новый пароль (позиции 14-21)
        val newPasswordBytes = password.toByteArray()
        // Counts encoded bytes, not characters, using the platform default charset. For example,
        // "12345678" passes. A password of six Cyrillic letters plus two digits encodes to 6×2+2 =
        // 14 bytes and is rejected.
        if (newPasswordBytes.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BAS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }

        // Kept only as a pending value. saveSettingsV1 keeps using lastPassword until
        // confirmLastPassword promotes this one.
        lastEnteredPassword = password

        // Copies password byte k into frame index 14+k, so "ABCDEFGH" fills 'A' at 14 through 'H'
        // at 21.
        for (i in 14..21) {
            resultData[i] = newPasswordBytes[i - 14]
        }

        // Goes to the same characteristic that saveSettingsV1 writes, with the full patched frame.
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BAS_SETTINGS.uuid, resultData)
        // Sends the sensor address and the new password to AnalyticsDataService on a new IO scope
        // that is not tied to viewModelScope.
        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsDataService.sendSensorNewPassword(_sharedUiState.value.sensorAddress, password)
        }
    }

    /**
     * V1 runs first and V2 only when readData has seen the V2 characteristic. refreshInfoData then
     * drops the cached INFO so the polling loop reads fresh statistics.
     */
    fun saveSettings() {
        saveSettingsV1()
        if (_sharedUiState.value.isSettingsV2Supported) {
            saveSettingsV2()
        }
        // Because readData reads only characteristics missing from the cache, removing BAS_INFO
        // here is what causes the next poll to fetch it again.
        refreshInfoData()
    }

    /**
     * Copies the sensor's current values into the form, filling each Raw text field and its Int
     * field from the same number.
     */
    fun readSettings() {
        if (AppInfoService.isDebug) {
            Log.d(AppInfoService.applicationId, "Read settings")
        }
        // For detection modes 0, 4 and 5, filtering is forced to 0 with the rotation options. For
        // example, mode 6 keeps the sensor's filtering value with the other options.
        _settingsUiState.update {
            it.copy(
                protocolSelected = _sharedUiState.value.protocolValue,
                detectionModeSelected = _sharedUiState.value.detectionModeValue,
                filteringSelected = if (_sharedUiState.value.detectionModeValue != 0 && _sharedUiState.value.detectionModeValue != 4 && _sharedUiState.value.detectionModeValue != 5) _sharedUiState.value.filteringValue else 0,
                filteringOptions = if (_sharedUiState.value.detectionModeValue != 0 && _sharedUiState.value.detectionModeValue != 4 && _sharedUiState.value.detectionModeValue != 5) it.filteringDetectionOtherOptions else it.filteringDetectionRotationOptions,
                delayOnRawValue = _sharedUiState.value.delayOnValue.toString(),
                delayOnValue = _sharedUiState.value.delayOnValue,
                delayOffRawValue = _sharedUiState.value.delayOffValue.toString(),
                delayOffValue = _sharedUiState.value.delayOffValue,
                upThrRawValue = _sharedUiState.value.upThrValue.toString(),
                upThrValue = _sharedUiState.value.upThrValue,
                downThrRawValue = _sharedUiState.value.downThrValue.toString(),
                downThrValue = _sharedUiState.value.downThrValue,
                rpmMaxRawValue = _sharedUiState.value.rpmMaxValue.toString(),
                rpmMaxValue = _sharedUiState.value.rpmMaxValue,
                advIntervalValue = _sharedUiState.value.advIntervalValue,
                advPowerSelected = _sharedUiState.value.advPowerValue,
                advProtocolSelected = _sharedUiState.value.advProtocolValue,
            )
        }
        // Must run after the update above, because it reads detectionModeSelected back from
        // _settingsUiState.
        checkFieldsEnable()
    }

    /**
     * Stores the password before the write and regardless of its result. Later saves use it in
     * bytes 14..21.
     */
    fun auth(password: String) {
        lastPassword = password
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BAS_PASSWORD.uuid, password.toByteArray())
    }

    /**
     * Does nothing when no password change is pending. Otherwise, it promotes the pending value
     * and clears it, so a second call changes nothing.
     */
    fun confirmLastPassword() {
        if (lastEnteredPassword.isNotEmpty()) {
            lastPassword = lastEnteredPassword
            lastEnteredPassword = ""
        }
    }

    /**
     * The flag is nullable. Setting it to null means no result is pending, as with the popup and
     * command flags below.
     */
    fun clearSettingsUpdatedFlag() {
        _sharedUiState.update {
            it.copy(isSettingsUpdated = null)
        }
    }

    fun clearPasswordConfirmedPopupStatus() {
        _sharedUiState.update {
            it.copy(passwordConfirmedPopupStatus = null)
        }
    }

    /**
     * Removes the cached BAS_INFO and marks it unreceived. The next readData pass reads it again.
     */
    fun refreshInfoData() {
        bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BAS_INFO.uuid)
        _sharedUiState.update {
            it.copy(isInfoReceived = false)
        }
    }

    fun clearCommandSentFlag() {
        _sharedUiState.update {
            it.copy(isCommandSent = null)
        }
    }

    /**
     * Records the device address, with a zero address when no device is known, then starts one
     * collector per connection flow. All of them run in viewModelScope, so onCleared cancels them.
     */
    private fun collectData() {
        _sharedUiState.update {
            it.copy(
                sensorAddress = bleDeviceConnection?.currentDevice?.address ?: "00:00:00:00:00:00",
            )
        }
        // Reacts only to true values: it hides the manual, sets CONNECTION_ERROR and zeroes signal
        // and battery. A false value changes nothing.
        viewModelScope.launch {
            bleDeviceConnection?.isConnectionError?.collect { isConnectionError ->
                if (isConnectionError) {
                    _sharedUiState.update {
                        it.copy(
                            isShowManualSensor = false,
                            connectionState = BleDeviceConnectionState.CONNECTION_ERROR,
                            sensorSigValue = 0,
                            sensorBatPercentValue = 0
                        )
                    }
                }
            }
        }
        // Mirrors the flag into state. On each true value it starts one readData pass on IO,
        // separate from the polling loop.
        viewModelScope.launch {
            bleDeviceConnection?.isRequestServices?.collect { isRequestServices ->
                _sharedUiState.update {
                    it.copy(isRequestServices = isRequestServices)
                }
                if (isRequestServices) {
                    viewModelScope.launch(Dispatchers.IO) {
                        readData()
                    }
                }
            }
        }
        viewModelScope.launch {
            bleDeviceConnection?.isConnected?.collect { isConnected ->
                readDataJob?.cancel()
                // Every emission, connect or drop, zeroes signal and battery. A drop also hides
                // the manual and shows CONNECTING.
                _sharedUiState.update {
                    it.copy(
                        isShowManualSensor = if (isConnected) it.isShowManualSensor else false,
                        connectionState = if (isConnected) BleDeviceConnectionState.CONNECTED else BleDeviceConnectionState.CONNECTING,
                        sensorSigValue = 0,
                        sensorBatPercentValue = 0
                    )
                }
                // A connect made during OTA mode skips the BAS_DATA subscription.
                // setFirmwareMode(false) adds it later.
                if (isConnected) {
                    if (!_sharedUiState.value.isOTAFirmwareMode) {
                        bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.BAS_DATA.uuid)
                    }
                    // Polls every 2000 ms until cancelled by the next isConnected emission. In OTA
                    // mode it only waits, so it adds no traffic to the update.
                    readDataJob = viewModelScope.launch(Dispatchers.IO) {
                        while (isActive) {
                            if (!_sharedUiState.value.isOTAFirmwareMode) {
                                bleDeviceConnection?.readRemoteRssi()
                                readData()
                            }
                            delay(2000)
                        }
                    }
                }
            }
        }
        viewModelScope.launch {
            bleDeviceConnection?.bluetoothDeviceRssi?.collect { rssi ->
                _sharedUiState.update {
                    it.copy(sensorSigValue = rssi)
                }
            }
        }
        // Characteristic values are decoded by BasCharacteristicDataCollector, which receives this
        // view model, together with its internal fields and parsers.
        viewModelScope.launch {
            bleDeviceConnection?.characteristicData?.collect(BasCharacteristicDataCollector(this@BasSharedViewModel))
        }
        // Write results are handled by BasWriteStatusCollector, which receives this view model in
        // the same way.
        viewModelScope.launch {
            bleDeviceConnection?.characteristicWriteStatus?.collect(BasWriteStatusCollector(this@BasSharedViewModel))
        }
    }

    /**
     * Called from both the polling loop and the isRequestServices collector. The order in the list
     * is the read order.
     */
    private fun readData() {
        // The firmware comes before INFO: with INFO the statistics record is sent, which carries it
        val services = listOf<ParcelUuid>(
            SensorsCharacteristicsUuidService.BAS_DATA,
            SensorsCharacteristicsUuidService.BAS_SETTINGS_V2,
            SensorsCharacteristicsUuidService.BAS_SETTINGS,
            SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION,
            SensorsCharacteristicsUuidService.BAS_INFO,
            SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE
        )
        
        // Blocks the calling IO thread, so characteristics are read strictly one after another and
        // the method returns only when all reads are done.
        runBlocking {
            services.forEach { service ->
                // Читаем только если данных ещё нет в кэше
                val cachedData = bleDeviceConnection?.characteristicData?.value
                // Skips a characteristic that is already cached or that the device lacks. A null
                // connection also skips, because containsKey then yields null rather than false.
                if (cachedData?.containsKey(service.uuid) == false &&
                    bleDeviceConnection?.isCharacteristicExist(service.uuid) == true) {
                    // Пытаемся прочитать с повторной попыткой при ошибке
                    while (true) {
                        // Entering OTA mode ends the retry at once, so polling cannot compete with
                        // firmware transfer.
                        if (_sharedUiState.value.isOTAFirmwareMode) {
                            break
                        }
                        // A failed read is retried every 500 ms with no retry limit. The ?: break
                        // stops the loop only if the connection becomes null.
                        val result = bleDeviceConnection?.readSingleCharacteristic(service.uuid) ?: break
                        if (result) {
                            break
                        }
                        delay(500)
                    }
                }
            }
        }
        
        // BAS_SETTINGS_V2 - проверяем существование в конце
        if (bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.BAS_SETTINGS_V2.uuid) == true) {
            // The flag is only ever set to true here. Once seen, saveSettings also writes V2 for
            // the rest of the session.
            enableSettingsV2()
        }
    }

    private fun enableSettingsV2() {
        _sharedUiState.update {
            it.copy(isSettingsV2Supported = true)
        }
    }

    /**
     * Replaces any existing connection object without disconnecting it first.
     */
    fun connect(bluetoothDevice: BluetoothDevice) {
        bleDeviceConnection = BleDeviceConnection(
            application,
            bluetoothDevice
        )
        // Runs before connect so the address is set and the collectors are launched before the
        // connection attempt begins.
        collectData()
        bleDeviceConnection?.connect()
    }

    /**
     * Disconnects on clear. The viewModelScope collectors and the polling loop are cancelled by
     * the framework.
     */
    override fun onCleared() {
        super.onCleared()
        bleDeviceConnection?.disconnect()
    }

    fun onProtocolSelectedChanged(protocol: Int) {
        _settingsUiState.update {
            it.copy(protocolSelected = protocol)
        }
    }

    fun onProtocolExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update {
            it.copy(protocolExpanded = isExpanded)
        }
    }

    fun onAdvPowerSelectedChanged(value: Int) {
        _settingsUiState.update {
            it.copy(advPowerSelected = value)
        }
    }

    fun onAdvPowerExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update {
            it.copy(advPowerExpanded = isExpanded)
        }
    }

    /**
     * Loads preset form values for the chosen mode, then stores the mode, then recomputes which
     * fields are editable.
     */
    fun onDetectionModeSelectedChanged(value: Int) {
        when (value) {
            // Modes 4 and 5 share one preset. Fields missing from a preset keep their earlier
            // values; for example, delayOff is not touched for mode 6.
            4, 5 -> {
                _settingsUiState.update {
                    it.copy(
                        delayOnRawValue = "5000",
                        delayOnValue = 5000,
                        upThrRawValue = "6",
                        upThrValue = 6,
                        filteringSelected = 0,
                        filteringOptions = it.filteringDetectionRotationOptions
                    )
                }
            }
            6 -> {
                _settingsUiState.update {
                    it.copy(
                        delayOnRawValue = "5000",
                        delayOnValue = 5000,
                        upThrRawValue = "60",
                        upThrValue = 60,
                        downThrRawValue = "30",
                        downThrValue = 30,
                        filteringSelected = 2,
                        filteringOptions = it.filteringDetectionOtherOptions
                    )
                }
            }
            9 -> {
                _settingsUiState.update {
                    it.copy(
                        delayOnRawValue = "5000",
                        delayOnValue = 5000,
                        delayOffRawValue = "15000",
                        delayOffValue = 15000,
                        upThrRawValue = "15",
                        upThrValue = 15,
                        filteringSelected = 2,
                        filteringOptions = it.filteringDetectionOtherOptions
                    )
                }
            }
            10 -> {
                _settingsUiState.update {
                    it.copy(
                        delayOnRawValue = "5000",
                        delayOnValue = 5000,
                        delayOffRawValue = "5000",
                        delayOffValue = 5000,
                        upThrRawValue = "60",
                        upThrValue = 60,
                        downThrRawValue = "30",
                        downThrValue = 30,
                        filteringSelected = 2,
                        filteringOptions = it.filteringDetectionOtherOptions
                    )
                }
            }
            // This is the only preset that sets rpmMaxValue, matching saveSettingsV1, which writes
            // RPM bytes only for mode 32.
            32 -> {
                _settingsUiState.update {
                    it.copy(
                        delayOnRawValue = "250",
                        delayOnValue = 250,
                        upThrRawValue = "1200",
                        upThrValue = 1200,
                        downThrRawValue = "800",
                        downThrValue = 800,
                        rpmMaxRawValue = "5800",
                        rpmMaxValue = 5800,
                        filteringSelected = 2,
                        filteringOptions = it.filteringDetectionOtherOptions
                    )
                }
            }
            else -> {
                // Any other mode, including 0, keeps the current delays and thresholds and resets
                // filtering to 0 with the rotation options.
                _settingsUiState.update {
                    it.copy(
                        filteringSelected = 0,
                        filteringOptions = it.filteringDetectionRotationOptions
                    )
                }
            }
        }

        // Must come before checkFieldsEnable, which reads detectionModeSelected from state rather
        // than from the argument.
        _settingsUiState.update {
            it.copy(detectionModeSelected = value)
        }

        checkFieldsEnable()
    }

    /**
     * Mode 10 and mode 32 enable every field. Mode 0 and any unlisted mode disable them all.
     */
    private fun checkFieldsEnable() {
        when (_settingsUiState.value.detectionModeSelected) {
            4, 5 -> {
                _settingsUiState.update {
                    it.copy(
                        isFilteringEnabled = false,
                        isDelayOnEnabled = true,
                        isDelayOffEnabled = false,
                        isUpThrValueEnabled = true,
                        isDownThrValueEnabled = false
                    )
                }
            }
            6 -> {
                _settingsUiState.update {
                    it.copy(
                        isFilteringEnabled = true,
                        isDelayOnEnabled = true,
                        isDelayOffEnabled = false,
                        isUpThrValueEnabled = true,
                        isDownThrValueEnabled = true
                    )
                }
            }
            9 -> {
                _settingsUiState.update {
                    it.copy(
                        isFilteringEnabled = true,
                        isDelayOnEnabled = true,
                        isDelayOffEnabled = true,
                        isUpThrValueEnabled = true,
                        isDownThrValueEnabled = false
                    )
                }
            }
            10, 32 -> {
                _settingsUiState.update {
                    it.copy(
                        isFilteringEnabled = true,
                        isDelayOnEnabled = true,
                        isDelayOffEnabled = true,
                        isUpThrValueEnabled = true,
                        isDownThrValueEnabled = true
                    )
                }
            }
            else -> {
                // This branch covers mode 0 and every unlisted value. The fields stay disabled,
                // but saveSettingsV1 still writes their current values.
                _settingsUiState.update {
                    it.copy(
                        isFilteringEnabled = false,
                        isDelayOnEnabled = false,
                        isDelayOffEnabled = false,
                        isUpThrValueEnabled = false,
                        isDownThrValueEnabled = false
                    )
                }
            }
        }
    }

    fun onDetectionModeExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update {
            it.copy(detectionModeExpanded = isExpanded)
        }
    }

    fun onFilteringExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update {
            it.copy(filteringExpanded = isExpanded)
        }
    }

    fun onFilteringSelectedChanged(value: Int) {
        _settingsUiState.update {
            it.copy(filteringSelected = value)
        }
    }

    fun onAdvIntervalValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(advIntervalValue = value)
        }
    }

    fun onUpThrValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(upThrValue = value)
        }
    }
    /**
     * The Raw text setters and the Int setters are separate and never sync each other.
     * saveSettingsV1 reads only the Int values.
     */
    fun setUpThrRawValue(value: String) {
        _settingsUiState.update { it ->
            it.copy(upThrRawValue = value)
        }
    }

    fun onDownThrValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(downThrValue = value)
        }
    }

    fun setDownThrRawValue(value: String) {
        _settingsUiState.update { it ->
            it.copy(downThrRawValue = value)
        }
    }

    fun setRpmMaxRawValue(value: String) {
        _settingsUiState.update { it ->
            it.copy(rpmMaxRawValue = value)
        }
    }

    fun onRpmMaxValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(rpmMaxValue = value)
        }
    }

    fun onDelayOnValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(delayOnValue = value)
        }
    }

    fun setDelayOnRawValue(value: String) {
        _settingsUiState.update { it ->
            it.copy(delayOnRawValue = value)
        }
    }

    fun onDelayOffValueChanged(value: Int) {
        _settingsUiState.update {
            it.copy(delayOffValue = value)
        }
    }

    fun setDelayOffRawValue(value: String) {
        _settingsUiState.update { it ->
            it.copy(delayOffRawValue = value)
        }
    }

    /**
     * Clears the error and also resets the step to STOP, so the UI leaves the failed step.
     */
    fun dismissOTAErrorMessage() {
        _sharedUiState.update {
            it.copy(
                OTAErrorMessage = null,
                OTACurrentCommand = OTACommand.STOP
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

    /**
     * Returns false when there is no connection, and also when the OTA characteristic is missing.
     */
    fun isDeviceFirmwareSupported(): Boolean {
        val isExist = bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) ?: false
        return isExist
    }

    /**
     * Очищает данные settings из текущей сессии.
     */
    fun clearSettingsData() {
        // Удаляем данные settings
        bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BAS_SETTINGS.uuid)
        // With both entries removed, saveSettings returns early until the next poll reads the
        // settings again.
        bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BAS_SETTINGS_V2.uuid)
    }

    internal fun stopOTALoading() {
        // END_PRE, set by OTAProgramStep3, becomes END; any other step becomes STOP. For example,
        // a failed erase ends as STOP.
        _sharedUiState.update {
            it.copy(
                isOTAFirmwareLoading = false,
                OTACurrentCommand = if (it.OTACurrentCommand == OTACommand.END_PRE) OTACommand.END else OTACommand.STOP
            )
        }
        // Restores normal BLE traffic before cancelling the job. When step 1 calls this from
        // inside the job, the cancel also ends that job.
        bleDeviceConnection?.setSingleReadWrite(false)
        OTAJob?.cancel()
    }

    /**
     * Loads the hex file and sends the erase command for the needed blocks, then reads the OTA
     * characteristic. The device's answer arrives through the collectors, not in this method.
     */
    private fun OTAProgramStep1(context: Context, fileUri: Uri) {
        Log.d(AppInfoService.applicationId, "[BAS_OTA] STEP 1")
        // Erase
        if (OTACurrentImageInfo == null) {
            // Without image info there is no chip type or block size, so the run ends before any
            // write.
            stopOTALoading()
            return
        }
        // For CH579, an A image uses the device-reported offset and any other image type uses 0.
        // Other chips take the address from the hex file.
        val startAddress = when (OTACurrentImageInfo!!.chipType) {
            OTAChipType.CH579 -> {
                when (OTACurrentImageInfo!!.imageType) {
                    OTAImageType.A -> {
                        OTACurrentImageInfo!!.offset
                    }
                    else -> 0x00000000
                }
            }
            else -> {
                // A parse error puts the exception message into state and ends the run, as the
                // file parse below does.
                try {
                    OTACommandUtilService.parseHexFileStartAddress(context, fileUri)
                } catch (e: Exception) {
                    _sharedUiState.update {
                        it.copy(OTAErrorMessage = e.message)
                    }
                    stopOTALoading()
                    return
                }
            }
        }
        // Stored for OTAProgramStep2, which adds it to each packet offset.
        OTAStartAddress = startAddress
        val binaryBuffer: ByteBuffer
        try {
            binaryBuffer = OTACommandUtilService.parseHexFile(context, fileUri)
        } catch (e: Exception) {
            _sharedUiState.update {
                it.copy(OTAErrorMessage = e.message)
            }
            stopOTALoading()
            return
        }
        OTAFileData = binaryBuffer.array()
        val bufferSize = binaryBuffer.capacity()
        // Calculate number of blocks based on file size
        val bufferSizeInBlocks = (bufferSize + (OTACurrentImageInfo!!.blockSize - 1)) / OTACurrentImageInfo!!.blockSize

        // The block count rounds up: 10000 bytes with a 4096-byte block gives (10000+4095)/4096 =
        // 3 blocks, so a partial last block is still erased.
        val eraseCommand = OTACommandUtilService.getEraseCommand(startAddress, bufferSizeInBlocks)
        Log.d(AppInfoService.applicationId, "[BAS_OTA] Erase command: ${byteArrayToHexString(eraseCommand)}")
        // A missing connection counts as a failed write.
        val writeOTAStatus = bleDeviceConnection?.syncWriteSingleCharacteristic(
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
            eraseCommand
        ) ?: false
        if (writeOTAStatus) {
            _sharedUiState.update {
                it.copy(OTACurrentCommand = OTACommand.ERASE)
            }
            // Waits a fixed 1 s after the erase write before reading its status.
            runBlocking {
                delay(1000)
            }
            // After erase, send read command and wait for response
            val readOTAStatus = bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) ?: false
            // A successful read request leaves the job waiting. The step stays ERASE until
            // something else starts step 2.
            if (readOTAStatus) {
                Log.d(AppInfoService.applicationId, "[BAS_OTA] Erase command sent, waiting for response...")
            } else {
                _sharedUiState.update {
                    it.copy(OTAErrorMessage = "Erase failed (read)")
                }
                stopOTALoading()
            }
        } else {
            _sharedUiState.update {
                it.copy(OTAErrorMessage = "Erase failed (write)")
            }
            stopOTALoading()
        }
    }

    /**
     * Writes the whole image in programme packets, then sends it again as verify packets, then
     * asks the device for the verify result with a read.
     */
    internal fun OTAProgramStep2() {
        Log.d(AppInfoService.applicationId, "[BAS_OTA] STEP 2")
        _sharedUiState.update {
            it.copy(OTACurrentCommand = OTACommand.PROGRAM)
        }
        val imageInfo = OTACurrentImageInfo
        if (imageInfo != null) {
            _sharedUiState.update {
                it.copy(OTAFirmwareLoadingProgress = "0%")
            }
            // Falls back to 23 when there is no connection. The size passed to
            // getSpecificMaxPacketForOTAAlign sets the chunk size for each write.
            val maxPacketSize = bleDeviceConnection?.mtu ?: 23
            val numberOfBytes = OTACommandUtilService.getSpecificMaxPacketForOTAAlign(maxPacketSize)
            OTACommandUtilService.updateAddressBase(imageInfo.chipType)
            OTACommandUtilService.updateMTU(maxPacketSize)
            // Holds the byte offset into OTAFileData. It advances by the length each packet
            // actually carries, not by a fixed step.
            var i = 0
            while (i < OTAFileData.size) {
                // Computes the length before building the command, so i moves past exactly the
                // bytes that this command carries.
                val packetSize = OTACommandUtilService.getProgrammeLength2(
                    OTAFileData,
                    i
                )
                // Adds the offset to the start address: with start 0x1000 and i = 240, the packet
                // targets 0x10F0.
                val programmeCommand2 = OTACommandUtilService.getProgrammeCommand2(
                    OTAStartAddress + i,
                    OTAFileData,
                    i
                )
                // Returns the number of bytes written, or null without a connection. The command
                // is split into chunks of numberOfBytes.
                val status = bleDeviceConnection?.writeCharacteristic(
                    SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                    programmeCommand2,
                    programmeCommand2.size,
                    numberOfBytes
                )
                // Anything short of the full command length stops the run, so a half-written
                // packet is never followed by the next one.
                if (status == null || status != programmeCommand2.size) {
                    _sharedUiState.update {
                        it.copy(OTAErrorMessage = "Programme failed (write)")
                    }
                    stopOTALoading()
                    return
                }
                i += packetSize
                // Progress uses the advanced offset: 5120 of 10240 bytes shows as the value
                // UtilsService.getPercentByValue gives for (5120, 10240).
                val percent = UtilsService.getPercentByValue(i, OTAFileData.size)
                _sharedUiState.update {
                    it.copy(OTAFirmwareLoadingProgress = "$percent%")
                }
            }
            // The verify pass reuses the same offsets and start address and resets progress to 0%.
            _sharedUiState.update {
                it.copy(
                    OTACurrentCommand = OTACommand.PROGRAM_VERIFY,
                    OTAFirmwareLoadingProgress = "0%"
                )
            }
            // Restarts from the first byte, so the verify pass covers the same range as the
            // programme pass.
            i = 0
            while (i < OTAFileData.size) {
                val packetSize = OTACommandUtilService.getVerifyLength2(OTAFileData, i)
                val verifyCommand2 = OTACommandUtilService.getVerifyCommand2(
                    OTAStartAddress + i,
                    OTAFileData,
                    i
                )
                val status = bleDeviceConnection?.writeCharacteristic(
                    SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                    verifyCommand2,
                    verifyCommand2.size,
                    numberOfBytes
                )
                if (status == null || status != verifyCommand2.size) {
                    _sharedUiState.update {
                        it.copy(OTAErrorMessage = "Verify failed (write)")
                    }
                    stopOTALoading()
                    return
                }
                i += packetSize
                val percent = UtilsService.getPercentByValue(i, OTAFileData.size)
                _sharedUiState.update {
                    it.copy(OTAFirmwareLoadingProgress = "$percent%")
                }
            }
        }
        // Runs even when OTACurrentImageInfo is null and both passes were skipped. It waits 1 s
        // before the result read.
        runBlocking {
            delay(1000)
        }
        _sharedUiState.update {
            it.copy(
                OTACurrentCommand = OTACommand.VERIFY
            )
        }
        // Only the read request is checked here. The verify result itself comes back through the
        // characteristic collectors.
        val readVerifyResult = bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) ?: false
        if (!readVerifyResult) {
            _sharedUiState.update {
                it.copy(OTAErrorMessage = "Verify failed (read)")
            }
            stopOTALoading()
        }
    }

    /**
     * Sets END_PRE before writing, so a successful stopOTALoading turns it into END.
     */
    internal fun OTAProgramStep3() {
        Log.d(AppInfoService.applicationId, "[BAS_OTA] STEP 3")
        _sharedUiState.update {
            it.copy(OTACurrentCommand = OTACommand.END_PRE)
        }
        val endCommand = OTACommandUtilService.getEndCommand()
        val writeEndResult = bleDeviceConnection?.writeSingleCharacteristic(
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
            endCommand
        ) ?: false
        // On success, stopOTALoading maps END_PRE to END and releases single read/write mode.
        if (writeEndResult) {
            stopOTALoading()
        } else {
            // Sets STOP with the error, so stopOTALoading leaves STOP in place rather than
            // reporting END.
            _sharedUiState.update {
                it.copy(
                    OTACurrentCommand = OTACommand.STOP,
                    OTAErrorMessage = "End failed (write)"
                )
            }
            stopOTALoading()
        }
    }




    /**
     * Patches only bytes 0 to 2 of the cached V2 frame and writes it back. It needs at least 60
     * cached bytes.
     */
    private fun saveSettingsV2() {
        val settingData =
            bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.BAS_SETTINGS_V2.uuid)
        if (settingData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BAS_SETTINGS_V2] Received data is null")
            }
            return
        }
        // Проверка минимального размера массива
        if (settingData.size < 60) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BAS_SETTINGS_V2] Received data is too small")
            }
            return
        }
        // Создаем копию массива, чтобы не модифицировать оригинал
        val resultData = settingData.copyOf()
        // toByte keeps the low 8 bits: 200 is stored as 0xC8. getSettingsV2AdvIntervalValue reads
        // that byte back with its sign, as -56.
        resultData[0] = _settingsUiState.value.advIntervalValue.toByte() //Adv Interval
        resultData[1] = _settingsUiState.value.advPowerSelected.toByte() //Adv Power
        resultData[2] = _settingsUiState.value.advProtocolSelected.toByte() //Adv Protocol
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BAS_SETTINGS_V2.uuid, resultData)
    }

    /**
     * Rebuilds the V1 frame from the cached copy and the form values. The saved password must be 8
     * encoded bytes, or nothing is written.
     */
    private fun saveSettingsV1() {
        val settingData =
            bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.BAS_SETTINGS.uuid)
        if (settingData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BAS_SETTINGS] Received data is null")
            }
            return
        }

        // Проверка минимального размера массива
        if (settingData.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BAS_SETTINGS] Received data is too small")
            }
            return
        }

        // Создаем копию массива, чтобы не модифицировать оригинал
        val resultData = settingData.copyOf()

        // Устанавливаем пароль, но если длина не иско 8 синволов отказываем в отправки
        val password = lastPassword.toByteArray()
        // Checks lastPassword, so a save before any auth or password confirmation writes nothing.
        if (password.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BAS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }

        // Puts the current password back into bytes 14..21, so saving settings keeps the password
        // the sensor expects.
        for (i in 14..21) {
            resultData[i] = password[i - 14]
        }

        // Обновляем данные
        resultData[13] = _settingsUiState.value.protocolSelected.toByte() //Protocol
        // Byte 0 holds the mode, byte 11 filtering, and byte 13 the protocol, the same byte
        // getSettingsOpenFlagValue reads.
        resultData[0] = _settingsUiState.value.detectionModeSelected.toByte() //Detection Mode
        resultData[11] = _settingsUiState.value.filteringSelected.toByte() //Filtering

        // Delay ON (7-8)
        val delayOnData = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(_settingsUiState.value.delayOnValue.toShort()).array()
        // Each 16-bit field is little-endian: 5000 (0x1388) becomes 0x88 at byte 7 and 0x13 at
        // byte 8. toShort keeps only the low 16 bits, so 70000 becomes 4464.
        for (i in 7..8) {
            resultData[i] = delayOnData[i - 7]
        }

        // Delay OFF (9-10)
        val delayOffData = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(_settingsUiState.value.delayOffValue.toShort()).array()
        for (i in 9..10) {
            resultData[i] = delayOffData[i - 9]
        }

        // Up Threshold (1-2)
        val upThrData = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(_settingsUiState.value.upThrValue.toShort()).array()
        // The thresholds follow the same rule, with up at bytes 1-2 and down at bytes 3-4.
        for (i in 1..2) {
            resultData[i] = upThrData[i - 1]
        }

        // Down Threshold (3-4)
        val downThrData = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(_settingsUiState.value.downThrValue.toShort()).array()
        for (i in 3..4) {
            resultData[i] = downThrData[i - 3]
        }

        // RPM Max (5-6)
        if (_settingsUiState.value.detectionModeSelected == 32) {
            // Only mode 32 writes RPM. For any other mode, bytes 5-6 keep the value read from the
            // sensor.
            val rpmData = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(_settingsUiState.value.rpmMaxValue.toShort()).array()
            for (i in 5..6) {
                resultData[i] = rpmData[i - 5]
            }
        }

        // Writes the whole frame. Fields that are disabled in the form still go out with their
        // current values.
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BAS_SETTINGS.uuid, resultData)
    }

    /**
     * Reads the last two characters of the data as text and divides by ten: "12" gives 1.2. A
     * null, unparsable or non-positive value gives 0.0.
     */
    internal fun getFw(data: ByteArray?): Double {
        if (data == null) return 0.0

        val fw = String(data).takeLast(2).toFloatOrNull() ?: 0f
        return if (fw <= 0) 0.0 else (fw / 10).toDouble()
    }

    /**
     * Each Info getter reads a 4-byte little-endian int and returns 0 when the frame is too short.
     * Restarts are at 0-3, connections 4-7, auths 8-11, work time 12-15, raw counter 16-19 and use
     * counter 20-23.
     */
    internal fun getInfoWorkTimeValue(data: ByteArray): Int {
        if (data.size < 16) return 0
        val data = data.sliceArray(12..15)
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).int
    }

    internal fun getInfoRestartsValue(data: ByteArray): Int {
        if (data.size < 4) return 0
        val data = data.sliceArray(0..3)
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).int
    }

    internal fun getInfoConnectionsValue(data: ByteArray): Int {
        if (data.size < 8) return 0
        val data = data.sliceArray(4..7)
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).int
    }

    internal fun getInfoAuthsValue(data: ByteArray): Int {
        if (data.size < 12) return 0
        val data = data.sliceArray(8..11)
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).int
    }

    internal fun getInfoRawCounterValue(data: ByteArray): Int {
        if (data.size < 20) return 0
        val data = data.sliceArray(16..19)
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).int
    }

    internal fun getInfoUseCounterValue(data: ByteArray): Int {
        if (data.size < 24) return 0
        val data = data.sliceArray(20..23)
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).int
    }

    /**
     * Reads a signed little-endian short at bytes 24-25 and divides by 256: 0x00,0x03 gives
     * 768/256 = 3.0.
     */
    internal fun getInfoBatValue(data: ByteArray): Double {
        if (data.size < 26) return 0.0
        val data = data.sliceArray(24..25)
        val batteryVoltage = (ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).short / 256f).toDouble()
        return batteryVoltage
    }

    /**
     * Byte 26 is read signed, so 0xFF yields -1.
     */
    internal fun getErrorValue(data: ByteArray): Int {
        if (data.size < 27) return 0
        val data = data[26].toInt()
        return data
    }

    /**
     * Byte 13 is read signed, and 0 is returned when fewer than 14 bytes exist.
     */
    internal fun getSettingsOpenFlagValue(data: ByteArray): Int {
        if (data.size < 14) return 0
        return data[13].toInt() // Fourteenth byte
    }

    /**
     * Like the other single-byte getters, this reads a signed byte, so values above 127 come back
     * negative.
     */
    internal fun getSettingsV2AdvIntervalValue(data: ByteArray): Int {
        if (data.isEmpty()) return 0
        return data[0].toInt() // Adv Interval
    }

    internal fun getSettingsV2AdvPowerValue(data: ByteArray): Int {
        if (data.size < 2) return 0
        return data[1].toInt() // Adv Power
    }

    internal fun getDetectionModeValue(data: ByteArray): Int {
        if (data.isEmpty()) return 0
        return data[0].toInt() // First byte represents the detection mode
    }

    /**
     * The 16-bit settings getters mask with 0xFFFF, so bytes 0xFF,0xFF read as 65535 rather than
     * -1. Values 0 to 65535 round-trip with saveSettingsV1.
     */
    internal fun getDelayOnValue(data: ByteArray): Int {
        if (data.size < 9) return 0
        val data = data.sliceArray(7..8)
        val delayOnValue = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
        return delayOnValue
    }

    internal fun getDelayOffValue(data: ByteArray): Int {
        if (data.size < 11) return 0
        val data = data.sliceArray(9..10) // Bytes 9 to 10 represent delay_off
        val delayOffValue = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
        return delayOffValue
    }

    internal fun getFilteringValue(data: ByteArray): Int {
        if (data.size < 12) return 0
        val data = data[11].toInt() // Twelfth byte represents the filtering
        return data
    }

    internal fun getUpThrValue(data: ByteArray): Int {
        if (data.size < 3) return 0
        val data = data.sliceArray(1..2) // Bytes 1 to 2 represent up threshold
        val upThrValue = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
        return upThrValue
    }

    internal fun getDownThrValue(data: ByteArray): Int {
        if (data.size < 5) return 0
        val data = data.sliceArray(3..4) // Bytes 3 to 4 represent down threshold
        val downThrValue = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
        return downThrValue
    }

    internal fun getRpmMaxValue(data: ByteArray): Int {
        if (data.size < 7) return 0
        val data = data.sliceArray(5..6) // Bytes 5 to 6 represent maximum RPM
        val rpmMaxValue = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
        return rpmMaxValue
    }

    /**
     * Byte 0 of a data frame holds the state, and an empty frame gives 0.
     */
    internal fun getStateValue(data: ByteArray): Int {
        // Первый байт из Characteristic Data (содержит состояние)
        if (data.isEmpty()) return 0
        else return data[0].toInt()
    }

    /**
     * Unlike the settings getters, the angle and revolution values are not masked, so 0xFF,0xFF
     * reads as -1.
     */
    internal fun getAngleValue(data: ByteArray): Int {
        if (data.size < 3) return 0
        val data = data.sliceArray(1..2) // Bytes 1 to 2 represent BCKT angle
        val bucketAngle = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).short.toInt()
        return bucketAngle
    }

    internal fun getRevoValue(data: ByteArray): Int {
        if (data.size < 5) return 0
        val data = data.sliceArray(3..4) // Bytes 3 to 4 represent BCKT revolution data
        val bucketRevolution = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).short.toInt()
        return bucketRevolution
    }

    /**
     * Byte 5 is read signed, so 0xF6 gives -10.0; a frame shorter than 6 bytes gives 0.0.
     */
    internal fun getTempValue(data: ByteArray): Double {
        if (data.size < 6) return 0.0
        val temperature = data[5].toDouble() // 6th byte represents temperature in celsius
        return temperature
    }

}

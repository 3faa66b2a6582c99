/*
 * Android view model that runs one BLE session with a BGS sensor. It reads the sensor's
 * characteristics, holds the settings form, writes changed settings and passwords back, and drives
 * a three-step firmware update over the OTA characteristic. connect creates the
 * BleDeviceConnection and launches collectors on its flows; those collectors receive this view
 * model and update _sharedUiState and the internal hash and job fields. Settings writes never
 * build a payload from scratch: they copy the last cached characteristic bytes, patch a few
 * offsets and write the copy back. startOTALoading runs step 1 on an IO coroutine; OTAProgramStep2
 * and OTAProgramStep3 are internal entry points that continue the sequence.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.data.OTACurrentImageInfo
import com.gardato.arnavisensorconfigurator.enums.OTAChipType
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.enums.OTAImageType
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService
import com.gardato.arnavisensorconfigurator.service.AppInfoService
import com.gardato.arnavisensorconfigurator.service.BleDeviceConnection
import com.gardato.arnavisensorconfigurator.service.OTACommandUtilService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.service.byteArrayToHexString
import com.gardato.arnavisensorconfigurator.state.BgsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BgsSensorSharedState
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Extends AndroidViewModel so the Application can be handed to BleDeviceConnection; the connection
 * is closed in onCleared.
 */
class BgsSharedViewModel(
    private val application: Application
) : AndroidViewModel(application) {

    /**
     * Stays null until connect. Every BLE call goes through ?., so calls made before connect do
     * nothing.
     */
    internal var bleDeviceConnection: BleDeviceConnection? = null

    // BGS SensorData
    internal val _sharedUiState = MutableStateFlow(BgsSensorSharedState())
    /**
     * Read-only view for the UI. The mutable flow is internal so the collector classes built in
     * collectData can update it.
     */
    val sharedUiState = _sharedUiState.asStateFlow()

    // Settings
    private val _settingsUiState = MutableStateFlow(BgsSensorSettingsViewState())
    /**
     * Holds the values being edited in the settings form, separate from the device values in
     * sharedUiState. readSettings copies device values into this state, and saveSettings writes
     * this state to the device.
     */
    val settingsUiState = _settingsUiState.asStateFlow()

    // Password authorization
    private var lastEnteredPassword = ""
    /**
     * lastPassword is the password sent by auth; saveSettingsV1 writes it into bytes 16..23.
     * lastEnteredPassword holds a new password from changePassword until confirmLastPassword
     * promotes it.
     */
    private var lastPassword = ""


    // Analytics data
    internal var isAnalyticsDataSent = false

    // Update history
    internal var sensorBatteryInformationServiceHash = 0
    internal var sensorFirmwareRevisionHash = 0
    internal var infoHash = 0
    internal var settingsHash = 0
    internal var settingsV2Hash = 0
    internal var dataHash = 0

    // OTA
    private var otaFileData = byteArrayOf()
    /**
     * otaFileData and otaStartAddress are set in step 1 and read in step 2, where each command
     * targets otaStartAddress + offset into otaFileData.
     */
    private var otaStartAddress = 0
    /**
     * Replaced with a fresh instance on each startOTALoading, so the address base and MTU set in
     * step 2 start over for each transfer.
     */
    internal var otaCommandUtilService = OTACommandUtilService()
    /**
     * The IO coroutine running step 1. It is cancelled when a new transfer starts and in
     * stopOTALoading.
     */
    internal var otaJob: Job? = null
    internal var readDataJob: Job? = null
    /**
     * Must be non-null before startOTALoading, or step 1 stops at once. It supplies the chip type,
     * image type, offset and block size.
     */
    internal var otaCurrentImageInfo: OTACurrentImageInfo? = null

    /**
     * collectData runs before connect, so the sensor address is recorded and the flow collectors
     * are launched before the connection starts emitting.
     */
    fun connect(bluetoothDevice: BluetoothDevice) {
        bleDeviceConnection = BleDeviceConnection(
            application,
            bluetoothDevice
        )
        collectData()
        bleDeviceConnection?.connect()
    }

    override fun onCleared() {
        super.onCleared()
        bleDeviceConnection?.disconnect()
    }

    /**
     * saveSettingsV1 and saveSettingsV2 each return without writing when their cached payload is
     * missing or too short. refreshInfoData still runs afterwards and drops the cached info, so it
     * is read again.
     */
    fun saveSettings() {
        saveSettingsV1()
        if (_sharedUiState.value.isSettingsV2Supported) {
            saveSettingsV2()
        }
        refreshInfoData()
    }

    fun readSettings() {
        if (AppInfoService.isDebug) {
            Log.d(AppInfoService.applicationId, "[BGS] Read settings")
        }
        // Copies device values into the form. The raw strings use Locale.US with 4 decimals, so
        // 52.12345 becomes "52.1235" with a dot separator. The protocol comes from byte 2 of the
        // cached BGS_SETTINGS_V2 payload; if that payload is missing or shorter than 3 bytes, the
        // current selection is kept.
        _settingsUiState.update {
            it.copy(
                advIntervalValue = _sharedUiState.value.advIntervalValue,
                advPowerSelected = _sharedUiState.value.advPowerValue,
                latValue = _sharedUiState.value.settingsLatValue,
                latRawValue = String.format(Locale.US,"%.4f", _sharedUiState.value.settingsLatValue),
                lonValue = _sharedUiState.value.settingsLonValue,
                lonRawValue = String.format(Locale.US,"%.4f", _sharedUiState.value.settingsLonValue),
                advProtocolSelected = bleDeviceConnection?.characteristicData?.value
                    ?.get(SensorsCharacteristicsUuidService.BGS_SETTINGS_V2.uuid)
                    ?.getOrNull(2)?.toInt() ?: it.advProtocolSelected,
            )
        }
    }

    /**
     * The raw value holds the text field's text. latValue and lonValue hold the numbers that
     * saveSettingsV1 encodes.
     */
    fun setLatRawValue(value: String) {
        _settingsUiState.update {
            it.copy(
                latRawValue = value
            )
        }
    }

    fun onLatValueChanged(value: Double) {
        _settingsUiState.update {
            it.copy(
                latValue = value
            )
        }
    }

    /**
     * Unparsable text becomes 0.0, and the result is clamped to -90..90. For example, "95" stores
     * 90.0 and shows "90.0", and "abc" stores 0.0.
     */
    fun setLatValue(value: String) {
        val validatedValue = (value.toDoubleOrNull() ?: 0.0).coerceIn(-90.0, 90.0)
        setLatRawValue(validatedValue.toString())
        onLatValueChanged(validatedValue)
    }

    fun setLonRawValue(value: String) {
        _settingsUiState.update {
            it.copy(
                lonRawValue = value
            )
        }
    }

    fun onLonValueChanged(value: Double) {
        _settingsUiState.update {
            it.copy(
                lonValue = value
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

    /**
     * Sends the single byte 0x01 to the command characteristic without waiting for a write
     * response.
     */
    fun restartCommand() {
        bleDeviceConnection?.writeCharacteristicWithoutResponse(
            SensorsCharacteristicsUuidService.BGS_COMNMAND.uuid,
            byteArrayOf(0x01),
        )
    }

    /**
     * Stores the password before sending it, so a later saveSettingsV1 can put the same 8 bytes
     * into the settings payload.
     */
    fun auth(password: String) {
        lastPassword = password
        bleDeviceConnection?.writeCharacteristic(
            SensorsCharacteristicsUuidService.BGS_PASSWORD.uuid,
            password.toByteArray(),
        )
    }

    /**
     * Works on a copy of the cached BGS_SETTINGS bytes, so the cached map entry is left as it is.
     * The payload must have at least 32 bytes, and the password must encode to exactly 8 UTF-8
     * bytes: "abcd1234" passes, "abcd123" fails, and non-ASCII characters count as several bytes.
     * Only bytes 16..23 are replaced. lastPassword keeps its old value until confirmLastPassword
     * runs.
     */
    fun changePassword(password: String) {
        val currentPayload = bleDeviceConnection?.characteristicData?.value
            ?.get(SensorsCharacteristicsUuidService.BGS_SETTINGS.uuid)

        if (currentPayload == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BGS_SETTINGS] Received data is null")
            }
            return
        }

        if (currentPayload.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BGS_SETTINGS] Received data is too small")
            }
            return
        }
        val payload = currentPayload.copyOf()

        val passwordBytes = password.toByteArray(Charsets.UTF_8)
        if (passwordBytes.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BGS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }
        lastEnteredPassword = password
        for (i in 16..23) {
            payload[i] = passwordBytes[i - 16]
        }

        bleDeviceConnection?.writeCharacteristic(
            SensorsCharacteristicsUuidService.BGS_SETTINGS.uuid,
            payload
        )

        // Launched on a standalone IO scope rather than viewModelScope, so it is not cancelled
        // when the view model is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsDataService.sendSensorNewPassword(
                _sharedUiState.value.sensorAddress,
                password
            )
        }
    }

    fun clearPasswordConfirmedPopupStatus() {
        _sharedUiState.update {
            it.copy(
                passwordConfirmedPopupStatus = null
            )
        }
    }

    /**
     * Promotes the pending password only when one exists, then clears it, so a second call does
     * nothing.
     */
    fun confirmLastPassword() {
        if (lastEnteredPassword.isNotEmpty()) {
            lastPassword = lastEnteredPassword
            lastEnteredPassword = ""
        }
    }

    fun clearSettingsUpdatedFlag() {
        _sharedUiState.update {
            it.copy(
                isSettingsUpdated = null
            )
        }
    }

    /**
     * readData reads only characteristics missing from the cache, so removing BGS_INFO makes the
     * next readData fetch it again.
     */
    fun refreshInfoData() {
        bleDeviceConnection?.removeCharacteristicData(
            SensorsCharacteristicsUuidService.BGS_INFO.uuid
        )
        _sharedUiState.update {
            it.copy(
                isInfoReceived = false
            )
        }
    }

    /**
     * Resets progress and error, cancels any running transfer and switches the connection to
     * single read/write mode; stopOTALoading undoes that mode. A fresh OTACommandUtilService is
     * created before step 1 runs on an IO coroutine.
     */
    fun startOTALoading(context: Context, fileUri: Uri) {
        _sharedUiState.update {
            it.copy(
                isOTAFirmwareLoading = true,
                OTAFirmwareLoadingProgress = "0%",
                OTAErrorMessage = null,
            )
        }
        otaJob?.cancel()
        bleDeviceConnection?.setSingleReadWrite(true)
        otaCommandUtilService = OTACommandUtilService()
        otaJob = viewModelScope.launch(Dispatchers.IO) {
            OTAProgramStep1(context, fileUri)
        }
    }

    /**
     * Besides clearing the message, this resets the command to STOP so the UI leaves the failed
     * step.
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
     * Firmware update counts as supported only when the OTA characteristic exists on the connected
     * device. It returns false when there is no connection.
     */
    fun isDeviceFirmwareSupported(): Boolean {
        bleDeviceConnection?.let {
            if ( it.isCharacteristicExist(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid)) {
                return true
            }
        }
        return false
    }

    fun clearCommandSentFlag() {
        _sharedUiState.update {
            it.copy(
                isCommandSent = null,
            )
        }
    }

    /**
     * In OTA mode, BGS_DATA notifications are switched off. readData's retry loop also stops while
     * this flag is set.
     */
    fun setFirmwareMode(isOtaMode: Boolean) {
        _sharedUiState.update {
            it.copy(
                isOTAFirmwareMode = isOtaMode
            )
        }

        if (isOtaMode) {
            bleDeviceConnection?.unsubscribeCharacteristic(SensorsCharacteristicsUuidService.BGS_DATA.uuid)
        } else {
            bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.BGS_DATA.uuid)
        }
    }

    /**
     * After the image-info command is written, the callback marks the INFORMATION step. It then
     * polls the OTA characteristic and the firmware revision one after the other, blocking the
     * callback's thread with runBlocking for each.
     */
    fun getCurrentImageInfo() {
        val otaCurrentImageInfoCommand2 = otaCommandUtilService.getImageInfoCommand2()
        bleDeviceConnection?.writeCharacteristicWithCallback(
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
            otaCurrentImageInfoCommand2
        ) {
            _sharedUiState.update {
                it.copy(
                    OTACurrentCommand =  OTACommand.INFORMATION
                )
            }

            for (uuid in listOf(
                SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC,
                SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION
            )) {
                runBlocking {
                    pollOtaCharacteristic(this@BgsSharedViewModel, uuid)
                }
            }
        }
    }

    /**
     * Patches a copy of the cached BGS_SETTINGS payload (at least 32 bytes): bytes 0..3 get the
     * latitude as a little-endian float, 4..7 the longitude, and 16..23 lastPassword. All other
     * bytes keep their last-read values. Nothing is written unless lastPassword is exactly 8 UTF-8
     * bytes, so auth must have been called first.
     */
    private fun saveSettingsV1() {
        val currentPayload = bleDeviceConnection?.characteristicData?.value
            ?.get(SensorsCharacteristicsUuidService.BGS_SETTINGS.uuid)

        if (currentPayload == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BGS_SETTINGS] Received data is null")
            }
            return
        }

        if (currentPayload.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BGS_SETTINGS] Received data is too small")
            }
            return
        }
        val payload = currentPayload.copyOf()

        // password
        val passwordBytes = lastPassword.toByteArray(Charsets.UTF_8)
        if (passwordBytes.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BGS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }
        for (i in 16..23) {
            payload[i] = passwordBytes[i - 16]
        }

        // latitude (4 bytes)
        val latBytes = ByteBuffer.allocate(4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putFloat(settingsUiState.value.latValue.toFloat())
            .array()
        for (i in 0..3) {
            payload[i] = latBytes[i]
        }

        // longitude (4 bytes)
        val lonBytes = ByteBuffer.allocate(4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putFloat(settingsUiState.value.lonValue.toFloat())
            .array()
        for (i in 4..7) {
            payload[i] = lonBytes[i - 4]
        }

        bleDeviceConnection?.writeCharacteristic(
            SensorsCharacteristicsUuidService.BGS_SETTINGS.uuid,
            payload
        )
    }

    /**
     * Needs at least 60 cached bytes and changes only bytes 0, 1 and 2. toByte keeps the low 8
     * bits, so an interval of 300 is sent as 44.
     */
    private fun saveSettingsV2() {
        val currentPayload = bleDeviceConnection?.characteristicData?.value
            ?.get(SensorsCharacteristicsUuidService.BGS_SETTINGS_V2.uuid)

        if (currentPayload == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BGS_SETTINGS_V2] Received data is null")
            }
            return
        }

        if (currentPayload.size < 60) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BGS_SETTINGS_V2] Received data is too small")
            }
            return
        }
        val payload = currentPayload.copyOf()

        // adv interval
        payload[0] = settingsUiState.value.advIntervalValue.toByte()

        // adv power
        payload[1] = settingsUiState.value.advPowerSelected.toByte()

        // protocol
        payload[2] = settingsUiState.value.advProtocolSelected.toByte()

        bleDeviceConnection?.writeCharacteristic(
            SensorsCharacteristicsUuidService.BGS_SETTINGS_V2.uuid,
            payload
        )
    }

    /**
     * Dropping both cached settings payloads makes the next readData fetch them again.
     */
    internal fun clearSettingsData() {
        bleDeviceConnection?.removeCharacteristicData(
            SensorsCharacteristicsUuidService.BGS_SETTINGS.uuid
        )
        bleDeviceConnection?.removeCharacteristicData(
            SensorsCharacteristicsUuidService.BGS_SETTINGS_V2.uuid
        )
    }

    /**
     * Before any connection exists, the address falls back to the all-zero placeholder. Each flow
     * gets its own coroutine because collect suspends for as long as the flow emits. All six run
     * in viewModelScope, so they end when the view model is cleared.
     */
    private fun collectData() {
        _sharedUiState.update {
            it.copy(
                sensorAddress = bleDeviceConnection?.currentDevice?.address ?: "00:00:00:00:00:00"
            )
        }
        viewModelScope.launch {
            bleDeviceConnection?.isConnectionError?.collect(ConnectionErrorCollector(this@BgsSharedViewModel))
        }
        viewModelScope.launch {
            bleDeviceConnection?.isRequestServices?.collect(ConnectedFlagCollector(this@BgsSharedViewModel))
        }
        viewModelScope.launch {
            bleDeviceConnection?.isConnected?.collect(ConnectionStateCollector(this@BgsSharedViewModel))
        }
        viewModelScope.launch {
            bleDeviceConnection?.bluetoothDeviceRssi?.collect(IntCounterCollector(this@BgsSharedViewModel))
        }
        viewModelScope.launch {
            bleDeviceConnection?.characteristicData?.collect(CharacteristicDataCollector(this@BgsSharedViewModel))
        }
        viewModelScope.launch {
            bleDeviceConnection?.characteristicWriteStatus?.collect(WriteStatusCollector(this@BgsSharedViewModel))
        }
    }

    // Reads each characteristic not yet received, retrying every 500 ms until it succeeds
    internal fun readData() {
        // Read order follows this list. A characteristic is skipped when it is already cached or
        // does not exist on the device. runBlocking holds the caller's thread through every retry
        // delay. The loop also ends when OTA mode is switched on or the connection is null.
        listOf(
            SensorsCharacteristicsUuidService.BGS_DATA,
            SensorsCharacteristicsUuidService.BGS_SETTINGS_V2,
            SensorsCharacteristicsUuidService.BGS_SETTINGS,
            SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION,
            SensorsCharacteristicsUuidService.BGS_INFO,
            SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE,
        ).forEach { currentReadUuid ->
            if (bleDeviceConnection?.characteristicData?.value
                    ?.containsKey(currentReadUuid.uuid) == false &&
                bleDeviceConnection?.isCharacteristicExist(currentReadUuid.uuid) == true
            ) {
                runBlocking {
                    while (!sharedUiState.value.isOTAFirmwareMode) {
                        val isReaden = bleDeviceConnection?.readSingleCharacteristic(currentReadUuid.uuid) ?: break
                        if (isReaden) {
                            break
                        }
                        delay(500)
                    }
                }
            }
        }
        // V2 support depends on the characteristic existing, not on a successful read, and this
        // code never sets it back to false.
        if (bleDeviceConnection?.isCharacteristicExist(
                SensorsCharacteristicsUuidService.BGS_SETTINGS_V2.uuid) == true) {
            enableSettingsV2()
        }
    }

    private fun enableSettingsV2() {
        _sharedUiState.update {
            it.copy(isSettingsV2Supported = true)
        }
    }

    /**
     * Decodes bytes 0..3 as a little-endian float. For example, 00 00 48 42 gives 50.0. An array
     * shorter than 4 bytes gives 0.0.
     */
    internal fun getLatValue(data: ByteArray): Double {
        if (data.size < 4) return 0.0
        return ByteBuffer.wrap(data.sliceArray(0..3))
            .order(ByteOrder.LITTLE_ENDIAN)
            .float
            .toDouble()
    }

    internal fun getLonValue(data: ByteArray): Double {
        if (data.size < 8) return 0.0
        return ByteBuffer.wrap(data.sliceArray(4..7))
            .order(ByteOrder.LITTLE_ENDIAN)
            .float
            .toDouble()
    }

    /**
     * Uses the same layout as the data payload: latitude in bytes 0..3 and longitude in bytes
     * 4..7, matching what saveSettingsV1 writes.
     */
    internal fun getSettingsLatValue(data: ByteArray): Double {
        if (data.size < 4) return 0.0
        return ByteBuffer.wrap(data.sliceArray(0..3))
            .order(ByteOrder.LITTLE_ENDIAN)
            .float
            .toDouble()
    }

    internal fun getSettingsLonValue(data: ByteArray): Double {
        if (data.size < 8) return 0.0
        return ByteBuffer.wrap(data.sliceArray(4..7))
            .order(ByteOrder.LITTLE_ENDIAN)
            .float
            .toDouble()
    }

    /**
     * Byte 22 is read as a signed byte, so 0xFF gives -1.
     */
    internal fun getErrorValue(data: ByteArray): Int {
        if (data.size < 23) return 0
        return data[22].toInt()
    }

    /**
     * The info payload holds little-endian ints: restarts at 0..3, connections at 4..7, auths at
     * 8..11, work time at 12..15 and raw counter at 16..19. Each getter returns 0 when the array
     * is too short for its slice.
     */
    internal fun getInfoWorkTimeValue(data: ByteArray): Int {
        if (data.size < 16) return 0
        return ByteBuffer.wrap(data.sliceArray(12..15))
            .order(ByteOrder.LITTLE_ENDIAN)
            .int
    }

    internal fun getInfoRestartsValue(data: ByteArray): Int {
        if (data.size < 4) return 0
        return ByteBuffer.wrap(data.sliceArray(0..3))
            .order(ByteOrder.LITTLE_ENDIAN)
            .int
    }

    internal fun getInfoConnectionsValue(data: ByteArray): Int {
        if (data.size < 8) return 0
        return ByteBuffer.wrap(data.sliceArray(4..7))
            .order(ByteOrder.LITTLE_ENDIAN)
            .int
    }

    internal fun getInfoRawCounterValue(data: ByteArray): Int {
        if (data.size < 20) return 0
        return ByteBuffer.wrap(data.sliceArray(16..19))
            .order(ByteOrder.LITTLE_ENDIAN)
            .int
    }

    internal fun getInfoAuthsValue(data: ByteArray): Int {
        if (data.size < 12) return 0
        return ByteBuffer.wrap(data.sliceArray(8..11))
            .order(ByteOrder.LITTLE_ENDIAN)
            .int
    }

    /**
     * Decodes a signed 16-bit little-endian value as 8.8 fixed point. Bytes 80 03 give 0x0380 =
     * 896, and 896 / 256 = 3.5.
     */
    internal fun getInfoBatValue(data: ByteArray): Double {
        if (data.size < 22) return 0.0
        return ByteBuffer.wrap(data.sliceArray(20..21))
            .order(ByteOrder.LITTLE_ENDIAN)
            .short
            .toFloat()
            .div(256)
            .toDouble()
    }

    /**
     * A missing byte gives 0. Bytes are signed, so a stored 200 comes back as -56.
     */
    internal fun getSettingsV2AdvIntervalValue(data: ByteArray): Int {
        return data.getOrElse(0) { 0 }.toInt()
    }

    internal fun getSettingsV2AdvPowerValue(data: ByteArray): Int {
        return data.getOrElse(1) { 0 }.toInt()
    }

    /**
     * Parses the last two characters of the UTF-8 text and divides by 10, so text ending in "12"
     * gives 1.2. Null, non-numeric, zero or negative input gives 0.0.
     */
    internal fun getFw(data: ByteArray?): Double {
        return data
            ?.toString(Charsets.UTF_8)
            ?.takeLast(2)
            ?.toFloatOrNull()
            ?.takeIf { it > 0 }
            ?.let { (it / 10).toDouble() }
            ?: 0.0
    }

    /**
     * If the last command was END_PRE, which step 3 sets before writing, it becomes END; otherwise
     * it becomes STOP. When this runs inside otaJob, cancel only flags the job, so every caller
     * returns right after calling it.
     */
    internal fun stopOTALoading() {
        _sharedUiState.update {
            it.copy(
                isOTAFirmwareLoading = false,
                OTACurrentCommand = if (it.OTACurrentCommand == OTACommand.END_PRE) OTACommand.END else OTACommand.STOP,
            )
        }
        bleDeviceConnection?.setSingleReadWrite(false)
        otaJob?.cancel()
    }

    /**
     * On CH579, image A starts at the image offset and any other image at 0; other chips read the
     * start address from the hex file. Parse errors put the exception message in the UI. The
     * number of erase blocks is rounded up: 10000 bytes with a 4096 block size gives (10000 +
     * 4095) / 4096 = 3. After the erase write, it waits for otaProgramStep1Wait and then issues a
     * read on the OTA characteristic.
     */
    private fun OTAProgramStep1(context: Context, fileUri: Uri) {
        Log.d(AppInfoService.applicationId, "[BGS_OTA] STEP 1")
        // The return inside the Elvis expression stops the transfer and leaves step 1 when no
        // image info is known.
        val otaCurrentImageInfo = otaCurrentImageInfo ?: return stopOTALoading()

        val startAddress = try {
            if (otaCurrentImageInfo.chipType == OTAChipType.CH579) {
                when  (otaCurrentImageInfo.imageType) {
                    OTAImageType.A -> otaCurrentImageInfo.offset
                    else -> 0
                }
            } else {
                otaCommandUtilService.parseHexFileStartAddress(context, fileUri)
            }
        } catch (e: Exception) {
            _sharedUiState.update {
                it.copy(
                    OTAErrorMessage = e.message,
                )
            }
            stopOTALoading()
            return
        }
        otaStartAddress = startAddress

        val currentOTAFileData = try {
            otaCommandUtilService.parseHexFile(context, fileUri)
        } catch (e: Exception) {
            _sharedUiState.update {
                it.copy(
                    OTAErrorMessage = e.message,
                )
            }
            stopOTALoading()
            return
        }
        otaFileData = currentOTAFileData.array()

        val blocks = (currentOTAFileData.capacity() + (otaCurrentImageInfo.blockSize - 1)) / otaCurrentImageInfo.blockSize
        val eraseCommand = otaCommandUtilService.getEraseCommand(otaStartAddress, blocks)

        Log.d(AppInfoService.applicationId, "[BGS_OTA] Erase command: ${eraseCommand.byteArrayToHexString()}")
        if (bleDeviceConnection?.syncWriteSingleCharacteristic(
                characteristicUuid = SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                data = eraseCommand
            ) == true
        ) {
            _sharedUiState.update {
                it.copy(
                    OTACurrentCommand = OTACommand.ERASE
                )
            }
            runBlocking {
                otaProgramStep1Wait().join()
            }
            if (bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) == true) {
                Log.d(AppInfoService.applicationId, "[BGS_OTA] Erase command sent, waiting for response...")
            } else {
                _sharedUiState.update {
                    it.copy(
                        OTAErrorMessage = "Erase failed (read)",
                    )
                }
                stopOTALoading()
            }
        } else {
            _sharedUiState.update {
                it.copy(
                    OTAErrorMessage = "Erase failed (write)",
                )
            }
            stopOTALoading()
        }
    }

    /**
     * The address base and MTU (23 if unknown) are set before any command is built. Each pass
     * sends commands covering length2 bytes at otaStartAddress + offset. The step aborts when the
     * reported write size differs from the command size, which includes a null connection.
     * Progress restarts at 0% for the verify pass. If otaCurrentImageInfo is null, both passes are
     * skipped.
     */
    internal fun OTAProgramStep2() {
        Log.d(AppInfoService.applicationId, "[BGS_OTA] STEP 2")

        _sharedUiState.update {
            it.copy(
                OTACurrentCommand = OTACommand.PROGRAM
            )
        }
        val otaCurrentImageInfo = otaCurrentImageInfo
        if (otaCurrentImageInfo != null) {
            _sharedUiState.update {
                it.copy(OTAFirmwareLoadingProgress = "0%",)
            }
            val mtu = bleDeviceConnection?.mtu ?: 23
            val specificMaxPacket = otaCommandUtilService.getSpecificMaxPacketForOTAAlign(mtu)
            otaCommandUtilService.updateAddressBase(otaCurrentImageInfo.chipType)
            otaCommandUtilService.updateMTU(mtu)
            var offset = 0

            while (offset < otaFileData.size) {
                val length2 = otaCommandUtilService.getProgrammeLength2(otaFileData, offset)
                val programmeCommand2 = otaCommandUtilService.getProgrammeCommand2(otaStartAddress + offset, otaFileData, offset)
                val writeSize = bleDeviceConnection?.writeCharacteristic(
                    uuid = SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                    payload = programmeCommand2,
                    payloadSize = programmeCommand2.size,
                    maxPacket = specificMaxPacket
                )
                if (writeSize != programmeCommand2.size) {
                    _sharedUiState.update {
                        it.copy(
                            OTAErrorMessage = "Programme failed (write)",
                        )
                    }
                    stopOTALoading()
                    return
                }
                offset += length2
                _sharedUiState.update {
                    it.copy(OTAFirmwareLoadingProgress = "${UtilsService.getPercentByValue(offset, otaFileData.size)}%",)
                }
            }

            _sharedUiState.update {
                it.copy(
                    OTAFirmwareLoadingProgress = "0%",
                    OTACurrentCommand = OTACommand.PROGRAM_VERIFY
                )
            }
            offset = 0
            while (offset < otaFileData.size) {
                val length2 = otaCommandUtilService.getVerifyLength2(otaFileData, offset)
                val verifyCommand2 = otaCommandUtilService.getVerifyCommand2(otaStartAddress + offset, otaFileData, offset)
                val writeSize = bleDeviceConnection?.writeCharacteristic(
                    uuid = SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                    payload = verifyCommand2,
                    payloadSize = verifyCommand2.size,
                    maxPacket = specificMaxPacket
                )
                if (writeSize != verifyCommand2.size) {
                    _sharedUiState.update {
                        it.copy(
                            OTAErrorMessage = "Verify failed (write)",
                        )
                    }
                    stopOTALoading()
                    return
                }
                offset += length2
                _sharedUiState.update {
                    it.copy(OTAFirmwareLoadingProgress = "${UtilsService.getPercentByValue(offset, otaFileData.size)}%",)
                }
            }
        }
        // After waiting for otaProgramStep2Wait, it marks VERIFY and issues a read on the OTA
        // characteristic. Only a failed read stops the transfer here.
        runBlocking {
            otaProgramStep2Wait().join()
        }
        _sharedUiState.update {
            it.copy(
                OTACurrentCommand = OTACommand.VERIFY
            )
        }
        if (bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) != true) {
            _sharedUiState.update {
                it.copy(
                    OTAErrorMessage = "Verify failed (read)",
                )
            }
            stopOTALoading()
        }
    }

    /**
     * Both outcomes end in stopOTALoading. On success, END_PRE becomes END. On failure, STOP is
     * set first, so it stays STOP and the error is shown.
     */
    internal fun OTAProgramStep3() {
        Log.d(AppInfoService.applicationId, "[BGS_OTA] STEP 3")
        _sharedUiState.update {
            it.copy(
                OTACurrentCommand = OTACommand.END_PRE
            )
        }
        val endCommand = otaCommandUtilService.getEndCommand()
        if (bleDeviceConnection?.writeSingleCharacteristic(
                characteristicUuid = SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                data = endCommand
            ) == true
        ) {
            stopOTALoading()
        } else {
            _sharedUiState.update {
                it.copy(
                    OTACurrentCommand = OTACommand.STOP,
                    OTAErrorMessage = "End failed (write)",
                )
            }
            stopOTALoading()
        }
    }
}

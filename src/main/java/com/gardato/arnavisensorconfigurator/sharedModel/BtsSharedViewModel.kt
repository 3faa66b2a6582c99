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
import com.gardato.arnavisensorconfigurator.service.hexStringToByteArray
import com.gardato.arnavisensorconfigurator.state.BtsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The BTS sensor's connection, data, settings, commands and firmware update. The connection's
 * flows are handled by the Bts collectors (collectData); their parsers are here. Layouts: DATA
 * [0..1] temperature x128 (signed), [2] wire flag; INFO [0..3] restarts, [4..7] connections,
 * [8..11] authorisations, [12..15] work time s, [16..19] counter, [20..21] battery V x256,
 * [22] error, [23] thermometer type; SETTINGS [13] protocol, [14..21] password; SETTINGS_V2 [0]
 * advertising interval, [1] power, [2] tag mode, [3..4] iBeacon Major, [5..6] Minor, [7..22] UUID.
 */
class BtsSharedViewModel(private val application: Application) : AndroidViewModel(application) {
    internal var bleDeviceConnection: BleDeviceConnection? = null
    internal val _sharedUiState = MutableStateFlow(BtsSensorSharedState())
    val sharedUiState: StateFlow<BtsSensorSharedState> = _sharedUiState.asStateFlow()
    private val _settingsUiState = MutableStateFlow(BtsSensorSettingsViewState())
    val settingsUiState: StateFlow<BtsSensorSettingsViewState> = _settingsUiState.asStateFlow()
    internal var isAnalyticsDataSent = false
    internal var dataHash = 0
    internal var settingsHash = 0
    internal var settingsV2Hash = 0
    internal var infoHash = 0
    internal var sensorFirmwareRevisionHash = 0
    internal var sensorBatteryInformationServiceHash = 0
    private var lastEnteredPassword = ""
    private var lastPassword = ""

    private var OTAStartAddress: Int = 0
    internal var OTACurrentImageInfo: OTACurrentImageInfo? = null
    private var OTAFileData: ByteArray = byteArrayOf()
    internal var OTACommandUtilService: OTACommandUtilService = OTACommandUtilService()
    internal var OTAJob: Job? = null
    internal var readDataJob: Job? = null

    val iBeaconUuidRegex = Regex("[0-9a-fA-F]*")

    var iBeaconUuid: String
        get() = settingsUiState.value.iBeaconUuid
        set(value) {
            _settingsUiState.update { uiState ->
                uiState.copy(iBeaconUuid = value)
            }
        }

    fun readSettings() {
        _settingsUiState.update { uiState ->
            uiState.copy(
                protocolSelected = sharedUiState.value.protocolValue,
                advIntervalValue = sharedUiState.value.advIntervalValue,
                advPowerSelected = sharedUiState.value.advPowerValue,
                advProtocolSelected = sharedUiState.value.advProtocolValue,
                iBeaconMajorGroup = sharedUiState.value.iBeaconMajorGroup,
                iBeaconMajorGroupRawValue = sharedUiState.value.iBeaconMajorGroup.toString(),
                iBeaconMinorGroup = sharedUiState.value.iBeaconMinorGroup,
                iBeaconMinorGroupRawValue = sharedUiState.value.iBeaconMinorGroup.toString(),
                iBeaconUuid = sharedUiState.value.iBeaconUuid,
            )
        }
    }

    fun confirmLastPassword() {
        if (lastEnteredPassword.isNotEmpty()) {
            lastPassword = lastEnteredPassword
            lastEnteredPassword = ""
        }
    }

    fun clearSettingsUpdatedFlag() {
        _sharedUiState.update { uiState ->
            uiState.copy(isSettingsUpdated = null)
        }
    }

    fun clearPasswordConfirmedPopupStatus() {
        _sharedUiState.update { uiState ->
            uiState.copy(passwordConfirmedPopupStatus = null)
        }
    }

    fun refreshInfoData() {
        bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BTS_INFO.uuid)
        _sharedUiState.update { uiState ->
            uiState.copy(isInfoReceived = false)
        }
    }

    fun clearCommandSentFlag() {
        _sharedUiState.update { uiState ->
            uiState.copy(isCommandSent = null)
        }
    }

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
        _settingsUiState.update { uiState ->
            uiState.copy(protocolSelected = protocol)
        }
    }

    fun onProtocolExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { uiState ->
            uiState.copy(protocolExpanded = isExpanded)
        }
    }

    fun onAdvPowerSelectedChanged(value: Int) {
        _settingsUiState.update { uiState ->
            uiState.copy(advPowerSelected = value)
        }
    }

    fun onAdvPowerExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { uiState ->
            uiState.copy(advPowerExpanded = isExpanded)
        }
    }

    fun onAdvProtocolSelectedChanged(value: Int) {
        _settingsUiState.update { uiState ->
            uiState.copy(advProtocolSelected = value)
        }
    }

    fun onAdvProtocolExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { uiState ->
            uiState.copy(advProtocolExpanded = isExpanded)
        }
    }

    fun onAdvIntervalChanged(value: Int) {
        _settingsUiState.update { uiState ->
            uiState.copy(advIntervalValue = value)
        }
    }

    /**
     * Stores the text as typed. Clamping happens only when focus is lost.
     */
    fun onIBeaconMajorGroupRawValueChanged(value: String) {
        _settingsUiState.update { uiState ->
            uiState.copy(iBeaconMajorGroupRawValue = value)
        }
    }

    fun onIBeaconMinorGroupRawValueChanged(value: String) {
        _settingsUiState.update { uiState ->
            uiState.copy(iBeaconMinorGroupRawValue = value)
        }
    }

    /**
     * Normalizes the raw text to a value in 1..65535 (1 when empty or invalid) and commits it.
     */
    fun onIBeaconMajorGroupChanged(rawValue: String) {
        val value = iBeaconGroupValue(rawValue)
        _settingsUiState.update { uiState ->
            uiState.copy(iBeaconMajorGroupRawValue = value.toString(), iBeaconMajorGroup = value)
        }
    }

    fun onIBeaconMinorGroupChanged(rawValue: String) {
        val value = iBeaconGroupValue(rawValue)
        _settingsUiState.update { uiState ->
            uiState.copy(iBeaconMinorGroupRawValue = value.toString(), iBeaconMinorGroup = value)
        }
    }

    /**
     * Input that fails the regex or exceeds 32 characters is dropped, and the previous value stays.
     */
    fun onIBeaconUuidChanged(newValue: String) {
        if (iBeaconUuidRegex.matches(newValue) && newValue.length <= 32) {
            iBeaconUuid = newValue
        }
    }

    fun onIBeaconUuidFocusLost(value: String) {
        if (value.length > 32) {
            iBeaconUuid = value.substring(0, 32)
        }
    }

    private fun iBeaconGroupValue(rawValue: String): Int {
        var value = 1
        if (rawValue.isNotEmpty()) {
            value = (rawValue.toIntOrNull() ?: 1).coerceIn(1, 65535)
        }
        return value
    }

    fun saveSettings() {
        saveSettingsV1()
        if (sharedUiState.value.isSettingsV2Supported) {
            saveSettingsV2()
        }
        refreshInfoData()
    }

    private fun saveSettingsV1() {
        val dataData =
            bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.BTS_SETTINGS.uuid)
        if (dataData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BTS_SETTINGS] Received data is null")
            }
            return
        }
        if (dataData.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BTS_SETTINGS] Received data is too small")
            }
            return
        }

        val updatedSettings = dataData.copyOf()
        val password = lastPassword.toByteArray()

        if (password.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BTS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }

        for (i in 14..21) {
            updatedSettings[i] = password[i - 14]
        }
        updatedSettings[13] = settingsUiState.value.protocolSelected.toByte()

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BTS_SETTINGS.uuid, updatedSettings)
    }

    private fun saveSettingsV2() {
        val settingData =
            bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.BTS_SETTINGS_V2.uuid)
        if (settingData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BTS_SETTINGS_V2] Received data is null")
            }
            return
        }
        if (settingData.size < 60) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BTS_SETTINGS_V2] Received data is too small")
            }
            return
        }
        val resultData = settingData.copyOf()
        resultData[0] = settingsUiState.value.advIntervalValue.toByte()
        resultData[1] = settingsUiState.value.advPowerSelected.toByte()
        resultData[2] = settingsUiState.value.advProtocolSelected.toByte()
        ByteBuffer.wrap(resultData).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(3, settingsUiState.value.iBeaconMajorGroup.toShort())
            .putShort(5, settingsUiState.value.iBeaconMinorGroup.toShort())
        val uuid = settingsUiState.value.iBeaconUuid.hexStringToByteArray()
        uuid.copyInto(resultData, 7, 0, minOf(uuid.size, 16))
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BTS_SETTINGS_V2.uuid, resultData)
    }

    fun auth(password: String) {
        lastPassword = password
        val passwordData = password.toByteArray()
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BTS_PASSWORD.uuid, passwordData)
    }

    fun changePassword(password: String) {
        val dataData =
            bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.BTS_SETTINGS.uuid)
        if (dataData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BTS_SETTINGS] Received data is null")
            }
            return
        }
        if (dataData.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BTS_SETTINGS] Received data is too small")
            }
            return
        }

        val updatedSettings = dataData.copyOf()
        val newPassword = password.toByteArray()

        if (newPassword.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BTS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }

        lastEnteredPassword = password

        for (i in 14..21) {
            updatedSettings[i] = newPassword[i - 14]
        }

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BTS_SETTINGS.uuid, updatedSettings)

        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsDataService.sendSensorNewPassword(sharedUiState.value.sensorAddress, password)
        }
    }

    fun restartCommand() {
        val commandData = byteArrayOf(0x01.toByte())
        bleDeviceConnection?.writeCharacteristicWithoutResponse(SensorsCharacteristicsUuidService.BTS_COMNMAND.uuid, commandData)
    }

    fun isDeviceFirmwareSupported(): Boolean {
        return bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) ?: false
    }

    fun getCurrentImageInfo() {
        val imageInfoCommand2 = OTACommandUtilService.getImageInfoCommand2()

        bleDeviceConnection?.writeCharacteristicWithCallback(
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
            imageInfoCommand2,
        ) {
            _sharedUiState.update { uiState ->
                uiState.copy(OTACurrentCommand = OTACommand.INFORMATION)
            }
            val characteristics = listOf(
                SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC,
                SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION
            )

            for (characteristic in characteristics) {
                runBlocking {
                    waitForOtaFirmwareMode(this@BtsSharedViewModel, characteristic)
                }
            }
        }
    }

    fun setFirmwareMode(isOtaMode: Boolean) {
        _sharedUiState.update { uiState ->
            uiState.copy(isOTAFirmwareMode = isOtaMode)
        }
        if (isOtaMode) {
            bleDeviceConnection?.unsubscribeCharacteristic(SensorsCharacteristicsUuidService.BTS_DATA.uuid)
        } else {
            bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.BTS_DATA.uuid)
        }
    }

    fun startOTALoading(context: Context, fileUri: Uri) {
        _sharedUiState.update { uiState ->
            uiState.copy(
                OTAFirmwareLoadingProgress = "0%",
                isOTAFirmwareLoading = true,
                OTAErrorMessage = null
            )
        }

        OTAJob?.cancel()

        bleDeviceConnection?.setSingleReadWrite(true)

        OTACommandUtilService = OTACommandUtilService()

        OTAJob = viewModelScope.launch(Dispatchers.IO) {
            OTAProgramStep1(context, fileUri)
        }
    }

    fun dismissOTAErrorMessage() {
        _sharedUiState.update { uiState ->
            uiState.copy(
                OTAErrorMessage = null,
                OTACurrentCommand = OTACommand.STOP
            )
        }
    }

    fun clearOTACurrentCommand() {
        _sharedUiState.update { uiState ->
            uiState.copy(OTACurrentCommand = OTACommand.STOP)
        }
    }

    internal fun stopOTALoading() {
        _sharedUiState.update { uiState ->
            uiState.copy(
                isOTAFirmwareLoading = false,
                OTACurrentCommand = if (uiState.OTACurrentCommand == OTACommand.END_PRE) {
                    OTACommand.END
                } else {
                    OTACommand.STOP
                },
            )
        }

        bleDeviceConnection?.setSingleReadWrite(false)
        OTAJob?.cancel()
    }

    private fun OTAProgramStep1(context: Context, fileUri: Uri) {
        Log.d(AppInfoService.applicationId, "[BTS_OTA] STEP 1")

        if (OTACurrentImageInfo == null) stopOTALoading()
        OTACurrentImageInfo?.let { imageInfo ->
            var startAddress: Int
            if (imageInfo.chipType == OTAChipType.CH579) {
                startAddress = when (imageInfo.imageType) {
                    OTAImageType.A -> imageInfo.offset
                    else -> 0
                }
            } else {
                try {
                    startAddress = OTACommandUtilService.parseHexFileStartAddress(context, fileUri)
                } catch (exception: Exception) {
                    _sharedUiState.update { uiState ->
                        uiState.copy(OTAErrorMessage = exception.message)
                    }
                    stopOTALoading()
                    return
                }
            }

            OTAStartAddress = startAddress

            val parseHexFileResult = try {
                OTACommandUtilService.parseHexFile(context, fileUri)
            } catch (exception: Exception) {
                _sharedUiState.update { uiState ->
                    uiState.copy(OTAErrorMessage = exception.message)
                }
                stopOTALoading()
                return
            }
            OTAFileData = parseHexFileResult.array()
            val numSectors = (parseHexFileResult.capacity() + (imageInfo.blockSize - 1)) / imageInfo.blockSize

            val eraseCommand = OTACommandUtilService.getEraseCommand(startAddress, numSectors)

            Log.d(AppInfoService.applicationId, "[BTS_OTA] Erase command: ${byteArrayToHexString(eraseCommand)}")

            if (bleDeviceConnection?.syncWriteSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid, eraseCommand) == true) {
                _sharedUiState.update { uiState ->
                    uiState.copy(OTACurrentCommand = OTACommand.ERASE)
                }

                runBlocking {
                    delay(500)
                }

                if (bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) == true) {
                    Log.d(AppInfoService.applicationId, "[BTS_OTA] Erase command sent, waiting for response...")
                } else {
                    _sharedUiState.update { uiState ->
                        uiState.copy(OTAErrorMessage = "Erase failed (read)")
                    }
                    stopOTALoading()
                }
            } else {
                _sharedUiState.update { uiState ->
                    uiState.copy(OTAErrorMessage = "Erase failed (write)")
                }
                stopOTALoading()
            }
        }
    }

    internal fun OTAProgramStep2() {
        Log.d(AppInfoService.applicationId, "[BTS_OTA] STEP 2")

        _sharedUiState.update { uiState ->
            uiState.copy(OTACurrentCommand = OTACommand.PROGRAM)
        }
        OTACurrentImageInfo?.let {
            _sharedUiState.update { uiState ->
                uiState.copy(OTAFirmwareLoadingProgress = "0%")
            }

            val mtu = bleDeviceConnection?.mtu ?: 23
            val maxPacketSize = OTACommandUtilService.getSpecificMaxPacketForOTAAlign(mtu)

            OTACommandUtilService.updateAddressBase(it.chipType)
            OTACommandUtilService.updateMTU(mtu)

            var programLength: Int
            var bytesTransferred = 0
            while (bytesTransferred < OTAFileData.size) {
                programLength = OTACommandUtilService.getProgrammeLength2(OTAFileData, bytesTransferred)

                val data = OTACommandUtilService.getProgrammeCommand2(
                    OTAStartAddress + bytesTransferred,
                    OTAFileData,
                    bytesTransferred
                )

                val bytesWritten = bleDeviceConnection?.writeCharacteristic(
                    SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                    data,
                    data.size,
                    maxPacketSize
                )

                if (bytesWritten != data.size) {
                    _sharedUiState.update { uiState ->
                        uiState.copy(OTAErrorMessage = "Programme failed (write)")
                    }
                    stopOTALoading()
                    return
                }

                bytesTransferred += programLength

                _sharedUiState.update { uiState ->
                    uiState.copy(
                        OTAFirmwareLoadingProgress = "${UtilsService.getPercentByValue(bytesTransferred, OTAFileData.size)}%"
                    )
                }
            }

            bytesTransferred = 0

            _sharedUiState.update { uiState ->
                uiState.copy(
                    OTAFirmwareLoadingProgress = "0%",
                    OTACurrentCommand = OTACommand.PROGRAM_VERIFY
                )
            }

            while (bytesTransferred < OTAFileData.size) {
                val verifyByteCount = OTACommandUtilService.getVerifyLength2(OTAFileData, bytesTransferred)
                val writeData = OTACommandUtilService.getVerifyCommand2(
                    OTAStartAddress + bytesTransferred, OTAFileData, bytesTransferred
                )

                if (bleDeviceConnection?.writeCharacteristic(
                        SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                        writeData,
                        writeData.size,
                        maxPacketSize
                    ) != writeData.size
                ) {
                    _sharedUiState.update { uiState ->
                        uiState.copy(OTAErrorMessage = "Verify failed (write)")
                    }
                    stopOTALoading()
                    return
                }

                bytesTransferred += verifyByteCount

                _sharedUiState.update { uiState ->
                    uiState.copy(
                        OTAFirmwareLoadingProgress = "${UtilsService.getPercentByValue(bytesTransferred, OTAFileData.size)}%"
                    )
                }
            }
        }

        runBlocking {
            delay(500)
        }

        _sharedUiState.update { uiState ->
            uiState.copy(OTACurrentCommand = OTACommand.VERIFY)
        }
        if (bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) != true) {
            _sharedUiState.update { uiState ->
                uiState.copy(OTAErrorMessage = "Verify failed (read)")
            }
            stopOTALoading()
        }
    }

    internal fun OTAProgramStep3() {
        Log.d(AppInfoService.applicationId, "[BTS_OTA] STEP 3")

        _sharedUiState.update { uiState ->
            uiState.copy(OTACurrentCommand = OTACommand.END_PRE)
        }

        val endCommand = OTACommandUtilService.getEndCommand()

        if (bleDeviceConnection?.writeSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid, endCommand) == true) {
            stopOTALoading()
        } else {
            _sharedUiState.update { uiState ->
                uiState.copy(
                    OTAErrorMessage = "End failed (write)",
                    OTACurrentCommand = OTACommand.STOP,
                )
            }
            stopOTALoading()
        }
    }

    private fun collectData() {
        _sharedUiState.update { uiState ->
            uiState.copy(
                sensorAddress = bleDeviceConnection?.currentDevice?.address ?: "00:00:00:00:00:00"
            )
        }
        val connection = bleDeviceConnection ?: return

        viewModelScope.launch { connection.isConnectionError.collect(BtsConnectionErrorCollector(this@BtsSharedViewModel)) }
        viewModelScope.launch { connection.isRequestServices.collect(BtsConnectedFlagCollector(this@BtsSharedViewModel)) }
        viewModelScope.launch { connection.isConnected.collect(BtsConnectionStateCollector(this@BtsSharedViewModel)) }
        viewModelScope.launch { connection.bluetoothDeviceRssi.collect(ValueCollector(this@BtsSharedViewModel)) }
        viewModelScope.launch { connection.characteristicData.collect(BtsCharacteristicDataCollector(this@BtsSharedViewModel)) }
        viewModelScope.launch { connection.characteristicWriteStatus.collect(BtsWriteStatusCollector(this@BtsSharedViewModel)) }
    }

    /**
     * Reads what is not cached yet: firmware and battery first and INFO last, so that the
     * statistics record, sent once INFO, SETTINGS and DATA are in, carries them all. A
     * characteristic the sensor lacks (SETTINGS_V2 or the battery level) is skipped.
     */
    internal fun readData() {
        listOf(
            SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION,
            SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE,
            SensorsCharacteristicsUuidService.BTS_DATA,
            SensorsCharacteristicsUuidService.BTS_SETTINGS_V2,
            SensorsCharacteristicsUuidService.BTS_SETTINGS,
            SensorsCharacteristicsUuidService.BTS_INFO,
        ).forEach { characteristic ->
            val cachedData = bleDeviceConnection?.characteristicData?.value
            if (cachedData?.containsKey(characteristic.uuid) == false &&
                bleDeviceConnection?.isCharacteristicExist(characteristic.uuid) == true
            ) {
                runBlocking {
                    while (!sharedUiState.value.isOTAFirmwareMode) {
                        val isRead = bleDeviceConnection?.readSingleCharacteristic(characteristic.uuid)
                        if (bleDeviceConnection == null || isRead == true) {
                            break
                        }
                        delay(500)
                    }
                }
            }
        }

        if (bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.BTS_SETTINGS_V2.uuid) == true) {
            _sharedUiState.update { uiState ->
                uiState.copy(isSettingsV2Supported = true)
            }
        }
    }

    /**
     * The thermometer: its icon by sign and the height of its column, 0..260 for -40..85 °C.
     */
    internal fun setTermIndicatorValue(value: Double) {
        _sharedUiState.update { uiState ->
            uiState.copy(
                termValue = value,
                termIcon = UtilsService.getTermIconByValue(value),
                termIndicatorHeight = UtilsService.mapValue(value.coerceIn(-40.0, 85.0), -40.0, 85.0, 0.0, 260.0),
            )
        }
    }

    internal fun getFw(data: ByteArray?): Double {
        if (data == null) {
            return 0.0
        }
        return (data.toString(Charsets.UTF_8).takeLast(2).toFloatOrNull() ?: 0f).let {
            if (it > 0f) {
                (it / 10).toDouble()
            } else {
                0.0
            }
        }
    }

    internal fun getDataTempValue(data: ByteArray): Int {
        if (data.size < 2) {
            return 0
        }
        return ByteBuffer.wrap(data, 0, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt()
    }

    internal fun getDataWireValue(data: ByteArray): Boolean {
        if (data.size < 3) {
            return false
        }
        return data[2].toInt() != 0
    }

    internal fun getSettingsOpenFlagValue(data: ByteArray): Int {
        if (data.size < 14) {
            return 0
        }
        return data[13].toInt() and 0xFF
    }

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

    internal fun getSettingsV2AdvProtocolValue(data: ByteArray): Int {
        if (data.size < 3) {
            return 0
        }
        return data[2].toInt()
    }

    internal fun getIBeaconMajorGroupValue(data: ByteArray): Int {
        if (data.size < 5) {
            return 1
        }
        return ByteBuffer.wrap(data, 3, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
    }

    internal fun getIBeaconMinorGroupValue(data: ByteArray): Int {
        if (data.size < 7) {
            return 1
        }
        return ByteBuffer.wrap(data, 5, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
    }

    internal fun getIBeaconUuidValue(data: ByteArray): String {
        if (data.size < 23) {
            return ""
        }
        return data.copyOfRange(7, 23).byteArrayToHexString()
    }

    internal fun getInfoWorkTimeValue(data: ByteArray): Int {
        if (data.size < 16) {
            return 0
        }
        return ByteBuffer.wrap(data, 12, 4).order(ByteOrder.LITTLE_ENDIAN).int
    }

    internal fun getInfoRestartsValue(data: ByteArray): Int {
        if (data.size < 4) {
            return 0
        }
        return ByteBuffer.wrap(data, 0, 4).order(ByteOrder.LITTLE_ENDIAN).int
    }

    internal fun getInfoConnectionsValue(data: ByteArray): Int {
        if (data.size < 8) {
            return 0
        }
        return ByteBuffer.wrap(data, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int
    }

    internal fun getInfoAuthsValue(data: ByteArray): Int {
        if (data.size < 12) {
            return 0
        }
        return ByteBuffer.wrap(data, 8, 4).order(ByteOrder.LITTLE_ENDIAN).int
    }

    internal fun getInfoCounterValue(data: ByteArray): Int {
        if (data.size < 20) {
            return 0
        }
        return ByteBuffer.wrap(data, 16, 4).order(ByteOrder.LITTLE_ENDIAN).int
    }

    internal fun getInfoBatValue(data: ByteArray): Double {
        if (data.size < 22) {
            return 0.0
        }
        return (((data[20].toInt() and 0xFF) or ((data[21].toInt() and 0xFF) shl 8)) / 256f).toDouble()
    }

    internal fun getErrorValue(data: ByteArray): Int {
        if (data.size < 23) {
            return 0
        }
        return data[22].toInt() and 0xFF
    }

    internal fun getInfoTermTypeValue(data: ByteArray): Int {
        if (data.size < 24) {
            return 0
        }
        return data[23].toInt() and 0xFF
    }
}

// What follows the OTA responses and the first full set of data (BtsCharacteristicDataCollector).

internal suspend fun onEraseSucceeded(model: BtsSharedViewModel) {
    otaStep1Delay()
    otaStep2Starter(model)
}

internal suspend fun onVerifySucceeded(model: BtsSharedViewModel) {
    otaStep2Delay()
    otaStep3Starter(model)
}

internal fun onAnalyticsReady(model: BtsSharedViewModel) {
    statisticsSender(model)
}

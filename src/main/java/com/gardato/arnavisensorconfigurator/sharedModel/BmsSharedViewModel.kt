/*
 * Drives the configuration screen for one BMS sensor reached over BLE. connect() builds a
 * BleDeviceConnection, launches collectors on its flows and starts the link, while readData()
 * fills the connection's characteristic cache one read at a time. Two state flows are kept:
 * sharedUiState holds what the sensor reported and settingsUiState holds the values being edited.
 * readSettings() copies the first into the second, and saveSettings() packs the second back into
 * copies of the cached characteristic bytes. Firmware loading runs in three ordered steps (erase,
 * program plus verify, end), and each stage is recorded in OTACurrentCommand.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import com.gardato.arnavisensorconfigurator.data.OTACurrentImageInfo
import com.gardato.arnavisensorconfigurator.enums.OTAChipType
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.enums.OTAImageType
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService
import com.gardato.arnavisensorconfigurator.service.AppInfoService
import com.gardato.arnavisensorconfigurator.service.BleDeviceConnection
import com.gardato.arnavisensorconfigurator.service.OTACommandUtilService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import com.gardato.arnavisensorconfigurator.service.SensorsDb
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.service.byteArrayToHexString
import com.gardato.arnavisensorconfigurator.state.BmsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState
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

class BmsSharedViewModel(application: Application) : AndroidViewModel(application) {
    private val sensorsDb = SensorsDb(application, application.assets)

    /**
     * Internal rather than private, so other code in the module, such as the collectors handed
     * this view model, can update it; screens read the read-only sharedUiState view.
     */
    internal val _sharedUiState = MutableStateFlow(BmsSensorSharedState())

    val sharedUiState: StateFlow<BmsSensorSharedState> = _sharedUiState.asStateFlow()

    /**
     * Edit form state. Only the on...Changed and set... handlers and readSettings write it;
     * saveSettingsV1 and saveSettingsV2 read it when packing bytes.
     */
    private val _settingsUiState = MutableStateFlow(BmsSensorSettingsViewState())

    val settingsUiState: StateFlow<BmsSensorSettingsViewState> = _settingsUiState.asStateFlow()

    private var advertiseData: ByteArray = byteArrayOf()
    /**
     * changePassword stores its password here until confirmLastPassword moves it into
     * lastPassword. saveSettingsV1 writes lastPassword into bytes 14..21, so a save made before
     * confirmation sends the previous password.
     */
    private var lastEnteredPassword: String = ""
    private var lastPassword: String = ""

    /**
     * Null until connect() and again after onCleared(). Every use goes through ?. so commands and
     * reads silently do nothing while it is null.
     */
    var bleDeviceConnection: BleDeviceConnection? = null

    var readDataJob: Job? = null
    var isAnalyticsDataSent: Boolean = false

    var settingsHash: Int = 0
    var dataHash: Int = 0
    var infoHash: Int = 0
    var sensorFirmwareRevisionHash: Int = 0
    var sensorBatteryInformationServiceHash: Int = 0

    /**
     * Sends the single command byte without waiting for a write response, whereas calibrateCommand
     * uses the acknowledged write.
     */
    fun restartCommand() {
        val byteArray = byteArrayOf(0x01)
        bleDeviceConnection?.writeCharacteristicWithoutResponse(SensorsCharacteristicsUuidService.BMS_COMNMAND.uuid, byteArray)
    }

    fun calibrateCommand() {
        val byteArray = byteArrayOf(0x0F)
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BMS_COMNMAND.uuid, byteArray)
    }

    /**
     * Rewrites only the password slot of the cached BMS_SETTINGS bytes and sends the whole array
     * back.
     */
    fun changePassword(password: String) {
        val charData = bleDeviceConnection?.characteristicData?.value
        val data = charData?.let { data ->
            data[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid]
        }

        // Nothing is written until the sensor's settings have been read into the cache and hold at
        // least the 32 bytes this layout uses.
        if (data == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BMS_SETTINGS] Received data is null")
            }
            return
        }

        if (data.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BMS_SETTINGS] Received data is too small")
            }
            return
        }

        // The copy leaves the cached array untouched and sends every other byte back as the sensor
        // reported it.
        val byteArray = data.copyOf()

        val passwordBytes = password.toByteArray(Charsets.UTF_8)
        // The length is counted in UTF-8 bytes, not characters: "12345678" passes, "1234567" is
        // rejected, and a non-ASCII character counts as two or more bytes.
        if (passwordBytes.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BMS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }

        // Kept pending; only confirmLastPassword makes it the password that later settings saves
        // write.
        lastEnteredPassword = password

        // The password occupies bytes 14..21; i - 14 maps them onto indexes 0..7 of the new
        // password.
        for (i in 14..21) {
            byteArray[i] = passwordBytes[i - 14]
        }

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid, byteArray)

        // Launched on its own IO scope, which is not tied to viewModelScope, so it is not
        // cancelled with the view model.
        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsDataService.sendSensorNewPassword(sharedUiState.value.sensorAddress, password)
        }
    }

    /**
     * V1 is always attempted first. V2 is attempted only once readData has found the
     * BMS_SETTINGS_V2 characteristic. Each part returns early on its own when its cached data is
     * absent, so one may be written without the other.
     */
    fun saveSettings() {
        saveSettingsV1()

        if (sharedUiState.value.isSettingsV2Supported) {
            saveSettingsV2()
        }
    }

    /**
     * Seeds the form from the last decoded sensor values. Each raw text field is the decimal
     * string of its number; for example, rpmLevelValue 1500 gives "1500".
     */
    fun readSettings() {
        _settingsUiState.update { currentState ->
            currentState.copy(
                protocolSelected = sharedUiState.value.protocolValue,
                advIntervalSelected = sharedUiState.value.advIntervalValue,
                advPowerSelected = sharedUiState.value.advPowerValue,
                modeSelected = sharedUiState.value.modeValue,
                rpmLevelValue = sharedUiState.value.rpmLevelValue,
                rpmLevelRawValue = sharedUiState.value.rpmLevelValue.toString(),
                rpmMinValue = sharedUiState.value.rpmMinValue,
                rpmMinValueRawValue = sharedUiState.value.rpmMinValue.toString(),
                rpmMaxValue = sharedUiState.value.rpmMaxValue,
                rpmMaxRawValue = sharedUiState.value.rpmMaxValue.toString(),
                useLevelValue = sharedUiState.value.useLevelValue,
                useLevelRawValue = sharedUiState.value.useLevelValue.toString(),
            )
        }
    }

    /**
     * lastPassword is set before the write and whatever its outcome. Unlike changePassword, there
     * is no length check here, and the bytes are sent as they are.
     */
    fun auth(password: String) {
        lastPassword = password

        val passwordBytes = password.toByteArray(Charsets.UTF_8)

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BMS_PASSWORD.uuid, passwordBytes)
    }

    /**
     * Promotes the password only when a changePassword is pending, then clears it, so a second
     * call changes nothing.
     */
    fun confirmLastPassword() {
        if (lastEnteredPassword.isNotEmpty()) {
            lastPassword = lastEnteredPassword
            lastEnteredPassword = ""
        }
    }

    /**
     * Sets the flag back to null. The popup and command-sent flags below are reset to null the
     * same way.
     */
    fun clearSettingsUpdatedFlag() {
        _sharedUiState.update { currentState ->
            currentState.copy(
                isSettingsUpdated = null,
            )
        }
    }

    fun clearPasswordConfirmedPopupStatus() {
        _sharedUiState.update { currentState ->
            currentState.copy(
                passwordConfirmedPopupStatus = null,
            )
        }
    }

    /**
     * readData reads a characteristic only when its UUID is absent from the cache, so removing
     * BMS_INFO here makes the next readData() fetch it again. isInfoReceived is reset to false at
     * the same time.
     */
    fun refreshInfoData() {
        bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BMS_INFO.uuid)
        _sharedUiState.update { currentState ->
            currentState.copy(
                isInfoReceived = false,
            )
        }
    }

    fun clearCommandSentFlag() {
        _sharedUiState.update { currentState ->
            currentState.copy(
                isCommandSent = null,
            )
        }
    }

    /**
     * collectData() runs after bleDeviceConnection is assigned, because it reaches the flows
     * through that field. It also runs before connect(), so the collectors are launched before the
     * link is started.
     */
    fun connect(bluetoothDevice: BleDeviceData) {
        bleDeviceConnection = BleDeviceConnection(getApplication(), bluetoothDevice.device)

        collectData()

        bleDeviceConnection?.connect()

        advertiseData = bluetoothDevice.advertiseData
    }

    override fun onCleared() {
        super.onCleared()
        bleDeviceConnection?.disconnect()
        // The read retries end once the connection is gone
        bleDeviceConnection = null
    }

    /**
     * Each handler below replaces a single form field through update and does nothing else.
     */
    fun onProtocolSelectedChanged(protocol: Int) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                protocolSelected = protocol,
            )
        }
    }

    fun onProtocolExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                protocolExpanded = isExpanded,
            )
        }
    }

    fun onAdvIntervalSelectedChanged(selected: Int) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                advIntervalSelected = selected,
            )
        }
    }

    fun onAdvIntervalExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                advIntervalExpanded = isExpanded,
            )
        }
    }

    fun onAdvPowerSelectedChanged(value: Int) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                advPowerSelected = value,
            )
        }
    }

    fun onAdvPowerExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                advPowerExpanded = isExpanded,
            )
        }
    }

    fun onModeSelectedChanged(value: Int) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                modeSelected = value,
            )
        }
    }

    fun onModeExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                modeExpanded = isExpanded,
            )
        }
    }

    fun onRpmLevelValueChanged(value: Int) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                rpmLevelValue = value,
            )
        }
    }

    /**
     * The raw text is stored apart from rpmLevelValue. Setting the text alone does not change the
     * number that saveSettingsV1 writes; onRpmLevelValueChanged must also be called. The min, max
     * and use-level pairs work the same way.
     */
    fun setRpmLevelRawValue(value: String) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                rpmLevelRawValue = value,
            )
        }
    }

    fun onRpmMinValueChanged(value: Int) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                rpmMinValue = value,
            )
        }
    }

    fun setRpmMinValueRawValue(value: String) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                rpmMinValueRawValue = value,
            )
        }
    }

    fun setRpmMaxRawValue(value: String) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                rpmMaxRawValue = value,
            )
        }
    }

    fun onRpmMaxValueChanged(value: Int) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                rpmMaxValue = value,
            )
        }
    }

    fun onUseLevelValueChanged(value: Int) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                useLevelValue = value,
            )
        }
    }

    fun setUseLevelRawValue(value: String) {
        _settingsUiState.update { currentState ->
            currentState.copy(
                useLevelRawValue = value,
            )
        }
    }

    /**
     * True only when a connection exists and reports the OTA characteristic; with no connection,
     * the comparison with true gives false.
     */
    fun isDeviceFirmwareSupported(): Boolean {
        if (bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) == true) {
            return true
        }

        return false
    }

    /**
     * Writes the image-info command. Only once that write's callback fires does it mark the stage
     * INFORMATION and wait on the two characteristics.
     */
    fun getCurrentImageInfo() {
        val command = OTACommandUtilService.getImageInfoCommand2()

        bleDeviceConnection?.writeCharacteristicWithCallback(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid, command) {
            _sharedUiState.update { currentState ->
                currentState.copy(
                    OTACurrentCommand = OTACommand.INFORMATION
                )
            }

            // The waits run one after another on the callback's thread, first for the OTA
            // characteristic and then for the firmware revision; runBlocking holds that thread
            // until each waitForOtaMode returns.
            listOf(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC, SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION).forEach { characteristic ->
                runBlocking {
                    CurrentImageInfoWaiter(this@BmsSharedViewModel, characteristic).waitForOtaMode()
                }
            }
        }
    }

    /**
     * Entering OTA mode stops BMS_DATA notifications, and it also ends readData's retry loop,
     * which checks isOTAFirmwareMode. Leaving OTA mode subscribes to BMS_DATA again.
     */
    fun setFirmwareMode(isOtaMode: Boolean) {
        _sharedUiState.update { currentState ->
            currentState.copy(
                isOTAFirmwareMode = isOtaMode,
            )
        }

        if (isOtaMode) {
            bleDeviceConnection?.unsubscribeCharacteristic(SensorsCharacteristicsUuidService.BMS_DATA.uuid)
        } else {
            bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.BMS_DATA.uuid)
        }
    }

    /**
     * The order of steps matters. The UI is reset, any earlier job is cancelled, single read/write
     * mode is switched on, and a fresh OTACommandUtilService is created so that no address base or
     * MTU carries over from a previous run. Only then does step 1 start on IO. OTACurrentImageInfo
     * must already be set, otherwise step 1 stops at once.
     */
    fun startOTALoading(context: Context, fileUri: Uri) {
        _sharedUiState.update { currentState ->
            currentState.copy(
                OTAFirmwareLoadingProgress = "0%",
                isOTAFirmwareLoading = true,
                OTAErrorMessage = null,
            )
        }

        OTAJob?.cancel()

        bleDeviceConnection?.setSingleReadWrite(true)

        OTACommandUtilService = OTACommandUtilService()

        OTAJob = viewModelScope.launch(Dispatchers.IO) {
            OTAProgramStep1(context, fileUri)
        }
    }

    /**
     * Clears the error and returns the stage to STOP in one update.
     */
    fun dismissOTAErrorMessage() {
        _sharedUiState.update { currentState ->
            currentState.copy(
                OTAErrorMessage = null,
                OTACurrentCommand = OTACommand.STOP
            )
        }
    }

    fun clearOTACurrentCommand() {
        _sharedUiState.update { currentState ->
            currentState.copy(
                OTACurrentCommand = OTACommand.STOP
            )
        }
    }

    /**
     * The firmware image parsed in step 1; both loops of step 2 walk through it.
     */
    private var OTAFileData: ByteArray = byteArrayOf()

    var OTAJob: Job? = null

    /**
     * Device address where the image starts; step 2 adds the byte offset i to it for each command.
     */
    private var OTAStartAddress: Int = 0

    var OTACurrentImageInfo: OTACurrentImageInfo? = null

    /**
     * A var, so startOTALoading can swap in a fresh instance for each run.
     */
    var OTACommandUtilService: OTACommandUtilService = OTACommandUtilService()

    /**
     * Step 3 sets END_PRE just before its end write succeeds, so a stop reached from there reports
     * END. Any other stage, including every error path, reports STOP. Single read/write mode is
     * then switched off and the job is cancelled.
     */
    internal fun stopOTALoading() {
        _sharedUiState.update { currentState ->
            currentState.copy(
                isOTAFirmwareLoading = false,
                OTACurrentCommand = if (currentState.OTACurrentCommand == OTACommand.END_PRE) OTACommand.END else OTACommand.STOP,
            )
        }

        bleDeviceConnection?.setSingleReadWrite(false)
        OTAJob?.cancel()
    }

    private fun OTAProgramStep1(context: Context, fileUri: Uri) {
        Log.d(AppInfoService.applicationId, "[BMS_OTA] STEP 1")

        // Without image info there is nothing to erase, so loading stops and the let below is
        // skipped.
        if (OTACurrentImageInfo == null) stopOTALoading()
        OTACurrentImageInfo?.let { imageInfo ->
            OTAStartAddress = if (imageInfo.chipType == OTAChipType.CH579) {
                when (imageInfo.imageType) {
                    OTAImageType.A -> imageInfo.offset
                    else -> 0
                }
            } else {
                try {
                    OTACommandUtilService.parseHexFileStartAddress(context, fileUri)
                } catch (e: Exception) {
                    _sharedUiState.update { currentState ->
                        currentState.copy(
                            OTAErrorMessage = e.message
                        )
                    }

                    stopOTALoading()

                    return@let
                }
            }

            // The whole image is parsed into one buffer; a failure records the message and stops
            // loading.
            val buffer = try {
                OTACommandUtilService.parseHexFile(context, fileUri)
            } catch (e: Exception) {
                _sharedUiState.update { currentState ->
                    currentState.copy(
                        OTAErrorMessage = e.message
                    )
                }

                stopOTALoading()

                return
            }

            OTAFileData = buffer.array()

            // This is a ceiling division, so a partial last block is erased too. For example,
            // 10000 bytes with 4096-byte blocks gives (10000 + 4095) / 4096 = 3 blocks.
            val blocks = (buffer.capacity() + ((imageInfo.blockSize) - 1)) / imageInfo.blockSize
            val command = OTACommandUtilService.getEraseCommand(OTAStartAddress, blocks)

            Log.d(AppInfoService.applicationId, "[BMS_OTA] Erase command: ${command.byteArrayToHexString()}")

            // The stage becomes ERASE only after the synchronous erase write reports success.
            if (bleDeviceConnection?.syncWriteSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid, command) == true) {
                _sharedUiState.update { currentState ->
                    currentState.copy(
                        OTACurrentCommand = OTACommand.ERASE
                    )
                }

                // A fixed 500 ms pause before reading the reply; runBlocking blocks the IO thread
                // that runs this job.
                runBlocking {
                    delay(500)
                }

                // Step 1 ends once the read is queued. The reply is handled outside this method,
                // and OTAProgramStep2 is not called from this class.
                val isRead = bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid)

                if (isRead == true) {
                    Log.d(AppInfoService.applicationId, "[BMS_OTA] Erase command sent, waiting for response...")

                    return
                } else {
                    _sharedUiState.update { currentState ->
                        currentState.copy(
                            OTAErrorMessage = "Erase failed (read)"
                        )
                    }

                    stopOTALoading()

                    return
                }
            } else {
                _sharedUiState.update { currentState ->
                    currentState.copy(
                        OTAErrorMessage = "Erase failed (write)"
                    )
                }

                stopOTALoading()

                return
            }
        }
    }

    /**
     * Programs the whole image, then sends verify commands over it, and finally queues a read of
     * the verify result. Any write that comes up short ends the run with an error.
     */
    internal fun OTAProgramStep2() {
        Log.d(AppInfoService.applicationId, "[BMS_OTA] STEP 2")

        _sharedUiState.update { currentState ->
            currentState.copy(
                OTACurrentCommand = OTACommand.PROGRAM
            )
        }

        OTACurrentImageInfo?.let { imageInfo ->
            _sharedUiState.update { currentState ->
                currentState.copy(
                    OTAFirmwareLoadingProgress = "0%",
                )
            }

            // Falls back to 23 when there is no connection. The raw value goes to updateMTU, while
            // the aligned value from getSpecificMaxPacketForOTAAlign sets the chunk size for each
            // write.
            val rawPacket = bleDeviceConnection?.mtu ?: 23
            val mtu = OTACommandUtilService.getSpecificMaxPacketForOTAAlign(rawPacket)

            // The address base and MTU are set on the util before any command is built, because
            // the commands below come from that same instance.
            OTACommandUtilService.updateAddressBase(imageInfo.chipType)

            OTACommandUtilService.updateMTU(rawPacket)

            val size = OTAFileData.size

            var i = 0

            // Each command covers firmwareBlockLength bytes from offset i, addressed at
            // OTAStartAddress + i. i advances only when the write reports the whole command as
            // sent; a short write, or a null result when there is no connection, never equals the
            // size and ends the run.
            while (i < size) {
                val firmwareBlockLength = OTACommandUtilService.getProgrammeLength2(OTAFileData, i)
                val programmeCommand = OTACommandUtilService.getProgrammeCommand2(OTAStartAddress + i, OTAFileData, i)

                val bytesWritten = bleDeviceConnection?.writeCharacteristic(
                    SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                    programmeCommand, programmeCommand.size, mtu
                )

                if (bytesWritten == programmeCommand.size) {
                    i += firmwareBlockLength
                } else {
                    _sharedUiState.update { currentState ->
                        currentState.copy(
                            OTAErrorMessage = "Programme failed (write)"
                        )
                    }

                    stopOTALoading()

                    return
                }

                // Progress is recomputed from the bytes done so far after each block.
                val percentage = "${UtilsService.getPercentByValue(i, size)}%"

                _sharedUiState.update { currentState ->
                    currentState.copy(
                        OTAFirmwareLoadingProgress = percentage
                    )
                }
            }

            // Progress is reset to 0% and the stage switched to PROGRAM_VERIFY before the second
            // pass over the same bytes.
            _sharedUiState.update { currentState ->
                currentState.copy(
                    OTAFirmwareLoadingProgress = "0%",
                    OTACurrentCommand = OTACommand.PROGRAM_VERIFY
                )
            }

            i = 0

            // Same pattern as the programming loop, advancing by verifyLength for each verify
            // command.
            while (i < size) {
                val verifyLength = OTACommandUtilService.getVerifyLength2(OTAFileData, i)
                val verifyCommand = OTACommandUtilService.getVerifyCommand2(OTAStartAddress + i, OTAFileData, i)

                val bytesWritten = bleDeviceConnection?.writeCharacteristic(
                    SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                    verifyCommand, verifyCommand.size, mtu
                )

                if (bytesWritten == verifyCommand.size) {
                    i += verifyLength
                } else {
                    _sharedUiState.update { currentState ->
                        currentState.copy(
                            OTAErrorMessage = "Verify failed (write)"
                        )
                    }

                    stopOTALoading()

                    return
                }

                val percentage = "${UtilsService.getPercentByValue(i, size)}%"

                _sharedUiState.update { currentState ->
                    currentState.copy(
                        OTAFirmwareLoadingProgress = percentage
                    )
                }
            }
        }

        // This point is reached even when OTACurrentImageInfo was null and both loops were
        // skipped. After the pause, the stage becomes VERIFY and a read is queued; on success the
        // method returns without stopping and leaves the job open for the reply.
        runBlocking {
            delay(500)
        }

        _sharedUiState.update { currentState ->
            currentState.copy(
                OTACurrentCommand = OTACommand.VERIFY
            )
        }

        val isRead = bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) ?: false

        if (!isRead) {
            _sharedUiState.update { currentState ->
                currentState.copy(
                    OTAErrorMessage = "Verify failed (read)"
                )
            }

            stopOTALoading()

            return
        }
    }

    /**
     * Marks END_PRE before writing the end command. On success, stopOTALoading turns that stage
     * into END.
     */
    internal fun OTAProgramStep3() {
        Log.d(AppInfoService.applicationId, "[BMS_OTA] STEP 3")

        _sharedUiState.update { currentState ->
            currentState.copy(
                OTACurrentCommand = OTACommand.END_PRE
            )
        }

        val command = OTACommandUtilService.getEndCommand()

        val isWritten = bleDeviceConnection?.writeSingleCharacteristic(
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
            command
        ) ?: false

        // On failure, STOP is set here first, so the stopOTALoading call that follows keeps STOP
        // rather than END.
        if (!isWritten) {
            _sharedUiState.update { currentState ->
                currentState.copy(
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
     * Needs at least 60 cached bytes and replaces only bytes 0 and 1. toByte keeps the low 8 bits,
     * so 300 would be sent as 44.
     */
    private fun saveSettingsV2() {
        val charData = bleDeviceConnection?.characteristicData?.value
        val data = charData?.let { data ->
            data[SensorsCharacteristicsUuidService.BMS_SETTINGS_V2.uuid]
        }

        if (data == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BMS_SETTINGS_V2] Received data is null")
            }
            return
        }

        if (data.size < 60) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BMS_SETTINGS_V2] Received data is too small")
            }
            return
        }

        val byteArray = data.copyOf()

        byteArray[0] = settingsUiState.value.advIntervalSelected.toByte()
        byteArray[1] = settingsUiState.value.advPowerSelected.toByte()

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BMS_SETTINGS_V2.uuid, byteArray)
    }

    /**
     * Layout: bytes 0..1 rpmLevel, 2..3 rpmMin, 4..5 rpmMax and 6..7 useLevel, all little-endian;
     * byte 8 is mode, byte 13 is protocol and bytes 14..21 hold the password. Every other byte is
     * kept from the cache.
     */
    private fun saveSettingsV1() {
        val charData = bleDeviceConnection?.characteristicData?.value
        val data = charData?.let { data ->
            data[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid]
        }

        if (data == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BMS_SETTINGS] Received data is null")
            }
            return
        }

        if (data.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BMS_SETTINGS] Received data is too small")
            }
            return
        }

        val byteArray = data.copyOf()

        // Uses lastPassword, which comes from auth or confirmLastPassword. If it is not exactly 8
        // bytes, nothing is saved, including the other settings.
        val passwordBytes = lastPassword.toByteArray(Charsets.UTF_8)
        if (passwordBytes.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BMS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }

        for (i in 14..21) {
            byteArray[i] = passwordBytes[i - 14]
        }

        byteArray[13] = settingsUiState.value.protocolSelected.toByte()
        byteArray[8] = settingsUiState.value.modeSelected.toByte()
        // toShort keeps the low 16 bits. For example, 1500 = 0x05DC is stored as DC 05. 40000 is
        // stored as 0x9C40 and getRpmLevelValue's 0xFFFF mask reads it back as 40000, while 70000
        // would come back as 4464.
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(settingsUiState.value.rpmLevelValue.toShort()).array().let {
            for (i in 0..1) {
                byteArray[i] = it[i]
            }
        }
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(settingsUiState.value.rpmMinValue.toShort()).array().let {
            for (i in 2..3) {
                byteArray[i] = it[i - 2]
            }
        }
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(settingsUiState.value.rpmMaxValue.toShort()).array().let {
            for (i in 4..5) {
                byteArray[i] = it[i - 4]
            }
        }
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(settingsUiState.value.useLevelValue.toShort()).array().let {
            for (i in 6..7) {
                byteArray[i] = it[i - 6]
            }
        }

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid, byteArray)
    }

    private fun collectData() {
        val sensorAddress = bleDeviceConnection?.currentDevice?.address ?: "00:00:00:00:00:00"

        CoroutineScope(Dispatchers.IO).launch {
            // The database lookup runs on IO, inside update; an unknown MAC gives sensorId -1.
            _sharedUiState.update { currentState ->
                val deviceId = sensorsDb.getDeviceIdByMac(sensorAddress) ?: -1

                currentState.copy(
                    sensorAddress = sensorAddress,
                    sensorId = deviceId
                )
            }
        }

        // Six collectors on viewModelScope, each handed this view model; all of them are cancelled
        // when the view model is cleared.
        viewModelScope.launch {
            bleDeviceConnection?.isConnectionError?.collect(BmsConnectionErrorCollector(this@BmsSharedViewModel))
        }

        viewModelScope.launch {
            bleDeviceConnection?.isRequestServices?.collect(BmsConnectedFlagCollector(this@BmsSharedViewModel))
        }

        viewModelScope.launch {
            bleDeviceConnection?.isConnected?.collect(ConnectionCollector(this@BmsSharedViewModel))
        }

        viewModelScope.launch {
            bleDeviceConnection?.bluetoothDeviceRssi?.collect(BmsIntStateCollector(this@BmsSharedViewModel))
        }

        viewModelScope.launch {
            bleDeviceConnection?.characteristicData?.collect(BmsCollectDataCollector(this@BmsSharedViewModel))
        }

        viewModelScope.launch {
            bleDeviceConnection?.characteristicWriteStatus?.collect(BmsCollectDataWriteStatusCollector(this@BmsSharedViewModel))
        }
    }

    /**
     * The info decoders below read the BMS_INFO layout: 0..3 restarts, 4..7 rpm count, 8..11 use
     * count, 12..15 work time, 16..19 raw counter, 20..21 battery, 22 error value and 23..26 error
     * count. Each size guard is the field's last index plus one, so a shorter array yields zero
     * instead of an exception.
     */
    internal fun getErrorCount(data: ByteArray): Int {
        if (data.size < 27) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(23, 26))).order(ByteOrder.LITTLE_ENDIAN).getInt()
    }

    internal fun getErrorValue(data: ByteArray): Int {
        if (data.size < 23) {
            return 0
        }

        return data[22].toInt()
    }

    /**
     * Signed 16-bit value divided by 256; for example, bytes 00 03 give 0x0300 = 768, which
     * becomes 3.0.
     */
    internal fun getInfoBatValue(data: ByteArray): Double {
        if (data.size < 22) {
            return 0.0
        }

        return (ByteBuffer.wrap(data.sliceArray(IntRange(20, 21))).order(ByteOrder.LITTLE_ENDIAN).getShort() / 256.0f).toDouble()
    }

    internal fun getInfoRawCounter(data: ByteArray): Int {
        if (data.size < 20) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(16, 19))).order(ByteOrder.LITTLE_ENDIAN).getInt()
    }

    internal fun getInfoWorkTimeValue(data: ByteArray): Int {
        if (data.size < 16) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(12, 15))).order(ByteOrder.LITTLE_ENDIAN).getInt()
    }

    internal fun getInfoUseCount(data: ByteArray): Int {
        if (data.size < 12) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(8, 11))).order(ByteOrder.LITTLE_ENDIAN).getInt()
    }

    internal fun getInfoRpmCount(data: ByteArray): Int {
        if (data.size < 8) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(4, 7))).order(ByteOrder.LITTLE_ENDIAN).getInt()
    }

    internal fun getInfoRestartsCount(data: ByteArray): Int {
        if (data.size < 4) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(0, 3))).order(ByteOrder.LITTLE_ENDIAN).getInt()
    }

    /**
     * Single-byte fields are sign-extended by toInt(), so 0xFF reads as -1.
     */
    internal fun getSettingsProtocolValue(data: ByteArray): Int {
        if (data.size < 14) {
            return 0
        }

        return data[13].toInt()
    }

    internal fun getModeValue(data: ByteArray): Int {
        if (data.size < 9) {
            return 0
        }

        return data[8].toInt()
    }

    /**
     * The 0xFFFF mask reads the 16-bit field as unsigned, so bytes FF FF give 65535 rather than
     * -1.
     */
    internal fun getUseLevelValue(data: ByteArray): Int {
        if (data.size < 8) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(6, 7))).order(ByteOrder.LITTLE_ENDIAN).getShort().toInt() and 0xFFFF
    }

    internal fun getRpmMaxValue(data: ByteArray): Int {
        if (data.size < 6) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(4, 5))).order(ByteOrder.LITTLE_ENDIAN).getShort().toInt() and 0xFFFF
    }

    internal fun getRpmMinValue(data: ByteArray): Int {
        if (data.size < 4) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(2, 3))).order(ByteOrder.LITTLE_ENDIAN).getShort().toInt() and 0xFFFF
    }

    internal fun getRpmLevelValue(data: ByteArray): Int {
        if (data.size < 2) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(0, 1))).order(ByteOrder.LITTLE_ENDIAN).getShort().toInt() and 0xFFFF
    }

    /**
     * The V2 decoders read the same two bytes that saveSettingsV2 writes, 0 and 1.
     */
    internal fun getSettingsV2AdvIntervalValue(data: ByteArray): Int {
        if (data.size < 1) {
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
     * Byte 5 of the data characteristic is read as signed, so 0xF6 gives -10.0.
     */
    internal fun getTempValue(data: ByteArray): Double {
        if (data.size < 6) {
            return 0.0
        }

        return data[5].toDouble()
    }

    internal fun getUseValue(data: ByteArray): Int {
        if (data.size < 5) {
            return 0
        }

        return data[4].toInt()
    }

    /**
     * Amplitude and rpm are unsigned little-endian 16-bit fields at bytes 2..3 and 0..1 of the
     * data characteristic.
     */
    internal fun getAmplitudeValue(data: ByteArray): Int {
        if (data.size < 4) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(2, 3))).order(ByteOrder.LITTLE_ENDIAN).getShort().toInt() and 0xFFFF
    }

    internal fun getRpmValue(data: ByteArray): Int {
        if (data.size < 2) {
            return 0
        }

        return ByteBuffer.wrap(data.sliceArray(IntRange(0, 1))).order(ByteOrder.LITTLE_ENDIAN).getShort().toInt() and 0xFFFF
    }

    /**
     * Parses the last two characters as a number and divides by 10, so text ending in "12" gives
     * 1.2. Non-numeric, zero or negative endings give 0.0.
     */
    internal fun getFw(data: ByteArray?): Double {
        if (data == null) {
            return 0.0
        }

        val fwString = String(data, Charsets.UTF_8)
        val fwValue = fwString.takeLast(2).toFloatOrNull() ?: 0.0f
        return if (fwValue > 0.0f) (fwValue / 10).toDouble() else 0.0
    }

    private fun enableSettingsV2() {
        _sharedUiState.update { currentState ->
            currentState.copy(
                isSettingsV2Supported = true,
            )
        }
    }

    /**
     * Reads characteristics in list order. Only those absent from the cache and present on the
     * device are read; if the cache map itself is null, containsKey yields null, the comparison
     * with false fails, and nothing is read.
     */
    internal fun readData() {
        val characteristicsList = listOf(
            SensorsCharacteristicsUuidService.BMS_DATA,
            SensorsCharacteristicsUuidService.BMS_SETTINGS_V2,
            SensorsCharacteristicsUuidService.BMS_SETTINGS,
            SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION,
            SensorsCharacteristicsUuidService.BMS_INFO,
            SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE
        )

        for (characteristic in characteristicsList) {
            val charData = bleDeviceConnection?.characteristicData?.value

            if (charData?.containsKey(characteristic.uuid) == false &&
                bleDeviceConnection?.isCharacteristicExist(characteristic.uuid) == true) {
                runBlocking {
                    // Retry until the read is queued, the connection is gone or OTA mode is entered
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

        // Settings V2 support is decided by the characteristic existing, not by whether its read
        // succeeded.
        if (bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.BMS_SETTINGS_V2.uuid) == true) {
            enableSettingsV2()
        }
    }
}

/*
 * Keeps the state of one Bluetooth LE relay sensor, handles user actions on it, and runs its
 * firmware update in three steps. The two StateFlows are updated here and by the collectors that
 * collectData attaches to the connection's flows. connect() creates the connection, starts those
 * collectors and then connects. Settings and password writes patch a copy of the cached
 * BRS_SETTINGS bytes. For firmware: startOTALoading launches step 1, which erases; step 2 writes
 * and verifies; step 3 ends. Steps 1 and 2 finish by requesting a read of the OTA characteristic,
 * whose reply comes back through characteristicData.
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
import com.gardato.arnavisensorconfigurator.state.BrsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BrsSensorSharedState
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

class BrsSharedViewModel(private val application: Application) : AndroidViewModel(application) {
    /**
     * Null until connect(). Every device call uses a safe call, so actions made before connecting
     * do nothing.
     */
    internal var bleDeviceConnection: BleDeviceConnection? = null
    /**
     * Internal so the collectors in this package, which receive this view model, can update shared
     * state directly.
     */
    internal val _sharedUiState = MutableStateFlow(BrsSensorSharedState())
    val sharedUiState: StateFlow<BrsSensorSharedState> = _sharedUiState.asStateFlow()
    private val _settingsUiState = MutableStateFlow(BrsSensorSettingsViewState())
    val settingsUiState: StateFlow<BrsSensorSettingsViewState> = _settingsUiState.asStateFlow()
    internal var isAnalyticsDataSent = false
    internal var dataHash = 0
    internal var settingsHash = 0
    internal var infoHash = 0
    internal var sensorFirmwareRevisionHash = 0
    /**
     * Holds a new password between a changePassword write and confirmLastPassword, which promotes
     * it to lastPassword.
     */
    private var lastEnteredPassword = ""
    /**
     * Set by auth and promoted by confirmLastPassword. saveSettings copies it into settings bytes
     * 14–21, so it must encode to exactly 8 bytes.
     */
    private var lastPassword = ""

    /**
     * Flash address chosen in step 1. Step 2 adds the running byte offset to it for each program
     * and verify command.
     */
    private var OTAStartAddress: Int = 0
    internal var OTACurrentImageInfo: OTACurrentImageInfo? = null
    /**
     * Parsed firmware image from step 1, read by both loops of step 2; empty until a parse
     * succeeds.
     */
    private var OTAFileData: ByteArray = byteArrayOf()
    internal var OTACommandUtilService: OTACommandUtilService = OTACommandUtilService()
    internal var OTAJob: Job? = null
    internal var readDataJob: Job? = null

    fun readSettings() {
        // Copies the protocol last read from the device into the editable settings state, so the
        // picker starts from the device's value.
        _settingsUiState.update { uiState ->
            uiState.copy(
                protocolSelected = sharedUiState.value.protocolValue
            )
        }
    }

    fun confirmLastPassword() {
        // An empty value means no password change is pending, so lastPassword is kept. For
        // example, calling this twice promotes the value only once.
        if (lastEnteredPassword.isNotEmpty()) {
            lastPassword = lastEnteredPassword
            lastEnteredPassword = ""
        }
    }

    fun clearSettingsUpdatedFlag() {
        _sharedUiState.update { uiState ->
            uiState.copy(
                isSettingsUpdated = null,
            )
        }
    }

    fun clearPasswordConfirmedPopupStatus() {
        _sharedUiState.update { uiState ->
            uiState.copy(
                passwordConfirmedPopupStatus = null,
            )
        }
    }

    fun refreshInfoData() {
        // The cached entry is dropped because readData only requests characteristics whose uuid is
        // absent from characteristicData.
        bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BRS_INFO.uuid)
        _sharedUiState.update { uiState ->
            uiState.copy(
                isInfoReceived = false
            )
        }
    }

    fun clearCommandSentFlag() {
        _sharedUiState.update { uiState ->
            uiState.copy(
                isCommandSent = null,
            )
        }
    }

    fun connect(bluetoothDevice: BluetoothDevice) {
        // A new connection replaces any earlier one. collectData runs before connect() so its
        // collectors are already attached when connection events start.
        bleDeviceConnection = BleDeviceConnection(application, bluetoothDevice)
        collectData()
        bleDeviceConnection?.connect()
    }

    override fun onCleared() {
        super.onCleared()
        // The collectors run in viewModelScope and stop with it; the connection is closed
        // explicitly here.
        bleDeviceConnection?.disconnect()
    }

    fun onProtocolSelectedChanged(protocol: Int) {
        _settingsUiState.update { uiState ->
            uiState.copy(
                protocolSelected = protocol,
            )
        }
    }

    fun onProtocolExpandedChanged(isExpanded: Boolean) {
        _settingsUiState.update { uiState ->
            uiState.copy(
                protocolExpanded = isExpanded,
            )
        }
    }

    fun saveSettings() {
        // Works from the last BRS_SETTINGS bytes cached from the device, so the settings must have
        // been read first. Bytes 13–21 are replaced and all other bytes go back unchanged.
        val dataData =
            bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.BRS_SETTINGS.uuid)
        if (dataData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BRS_SETTINGS] Received data is null")
            }
            return
        }
        if (dataData.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BRS_SETTINGS] Received data is too small")
            }
            return
        }

        // Patches a copy, not the cached array, so the cache still shows what the device reported
        // until a new read.
        val updatedSettings = dataData.copyOf()
        val password = lastPassword.toByteArray()

        // If auth was never called, lastPassword is empty and gives 0 bytes, so nothing is
        // written.
        if (password.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BRS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }

        for (i in 14..21) {
            updatedSettings[i] = password[i - 14]
        }
        // The protocol index is narrowed to one byte, so only values 0–255 fit without wrapping.
        updatedSettings[13] = settingsUiState.value.protocolSelected.toByte()

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BRS_SETTINGS.uuid, updatedSettings)
    }

    fun auth(password: String) {
        // Remembered so that a later saveSettings can write the same password back into bytes
        // 14–21.
        lastPassword = password
        val passwordData = password.toByteArray()
        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BRS_PASSWORD.uuid, passwordData)
    }

    fun changePassword(password: String) {
        // Same guards as saveSettings. The size check counts UTF-8 bytes, not characters:
        // "abcd1234" passes, while eight non-ASCII characters give more than 8 bytes and are
        // rejected.
        val dataData =
            bleDeviceConnection?.characteristicData?.value?.get(SensorsCharacteristicsUuidService.BRS_SETTINGS.uuid)
        if (dataData == null) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BRS_SETTINGS] Received data is null")
            }
            return
        }
        if (dataData.size < 32) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BRS_SETTINGS] Received data is too small")
            }
            return
        }

        val updatedSettings = dataData.copyOf()
        val newPassword = password.toByteArray()

        if (newPassword.size != 8) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[BRS_SETTINGS] New password must be exactly 8 bytes")
            }
            return
        }

        // Stored only after validation. It becomes lastPassword only when confirmLastPassword is
        // called, so a write the device rejects leaves the old password in use.
        lastEnteredPassword = password

        for (i in 14..21) {
            updatedSettings[i] = newPassword[i - 14]
        }

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BRS_SETTINGS.uuid, updatedSettings)

        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsDataService.sendSensorNewPassword(
                sensorMac = sharedUiState.value.sensorAddress,
                newPassword = password
            )
        }
    }

    fun switchRelay() {
        // The command is chosen from the relay state last decoded from the device: 0x07 when
        // relayState is true, 0x08 when it is false or null.
        val commandData = if (sharedUiState.value.relayState == true) {
            byteArrayOf(0x07.toByte())
        } else {
            byteArrayOf(0x08.toByte())
        }

        bleDeviceConnection?.writeCharacteristic(SensorsCharacteristicsUuidService.BRS_COMNMAND.uuid, commandData)
    }

    fun restartCommand() {
        // Unlike the relay and settings writes, this uses a write without response.
        val commandData = byteArrayOf(0x01.toByte())
        bleDeviceConnection?.writeCharacteristicWithoutResponse(SensorsCharacteristicsUuidService.BRS_COMNMAND.uuid, commandData)
    }

    fun isDeviceFirmwareSupported(): Boolean {
        // Decides OTA support by whether the OTA characteristic was discovered on the device. It
        // is false with no connection.
        return bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) ?: false
    }

    fun getCurrentImageInfo() {
        // The reads below start only after the info command's write callback fires, so the device
        // is asked for data after it has received the request.
        val imageInfoCommand2 = OTACommandUtilService.getImageInfoCommand2()

        bleDeviceConnection?.writeCharacteristicWithCallback(
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
            imageInfoCommand2,
        ) {
            // Marks INFORMATION so the reply arriving on characteristicData can be interpreted as
            // image info.
            _sharedUiState.update { uiState ->
                uiState.copy(
                    OTACurrentCommand = OTACommand.INFORMATION
                )
            }
            val characteristics = listOf(
                SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC,
                SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION
            )

            for (characteristic in characteristics) {
                // runBlocking blocks the thread running the write callback until each read is
                // accepted. The OTA reply is requested before the firmware revision.
                runBlocking {
                    // Retry until the read request is accepted
                    waitForCharacteristicRead(this@BrsSharedViewModel, characteristic)
                }
            }
        }
    }

    fun setFirmwareMode(isOtaMode: Boolean) {
        // In OTA mode, BRS_DATA notifications are turned off, and readData's retry loop also stops
        // on this flag.
        _sharedUiState.update { uiState ->
            uiState.copy(
                isOTAFirmwareMode = isOtaMode
            )
        }
        if (isOtaMode) {
            bleDeviceConnection?.unsubscribeCharacteristic(SensorsCharacteristicsUuidService.BRS_DATA.uuid)
        } else {
            bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.BRS_DATA.uuid)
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

        // Any earlier update job is cancelled before a new one starts.
        OTAJob?.cancel()

        // Single read/write mode stays on for the whole update and is turned off only in
        // stopOTALoading.
        bleDeviceConnection?.setSingleReadWrite(true)

        // A fresh helper instance is used for each update, so MTU and address base set during a
        // previous run are not carried over.
        OTACommandUtilService = OTACommandUtilService()

        // Step 1 reads the file and does blocking BLE work, so it runs on the IO dispatcher.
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
            uiState.copy(
                OTACurrentCommand = OTACommand.STOP
            )
        }
    }

    internal fun stopOTALoading() {
        // Maps END_PRE, set by step 3 before its final write, to END. Every other state becomes
        // STOP. For example, step 3's failure branch sets STOP first, so it stays STOP.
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
        // Called from inside OTAJob, this also cancels the running job itself; the calling step
        // still returns explicitly after it.
        OTAJob?.cancel()
    }

    private fun OTAProgramStep1(context: Context, fileUri: Uri) {
        Log.d(AppInfoService.applicationId, "[BRS_OTA] STEP 1")

        // Image info comes from getCurrentImageInfo's reply; without it the update stops and the
        // let block below is skipped.
        if (OTACurrentImageInfo == null) stopOTALoading()
        OTACurrentImageInfo?.let { imageInfo ->
            var startAddress: Int
            // On CH579, image A is written at the offset the device reported and any other image
            // at 0. Other chips take the start address from the hex file itself.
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
                        uiState.copy(
                            OTAErrorMessage = exception.message
                        )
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
                    uiState.copy(
                        OTAErrorMessage = exception.message
                    )
                }
                stopOTALoading()
                return
            }
            OTAFileData = parseHexFileResult.array()
            // Rounds up to whole blocks. For example, 10000 bytes with a 4096-byte block size
            // gives (10000 + 4095) / 4096 = 3 sectors to erase.
            val numSectors = (parseHexFileResult.capacity() + (imageInfo.blockSize - 1)) / imageInfo.blockSize

            val eraseCommand = OTACommandUtilService.getEraseCommand(startAddress, numSectors)

            Log.d(AppInfoService.applicationId, "[BRS_OTA] Erase command: ${byteArrayToHexString(eraseCommand)}")

            // The erase is written synchronously, and only after it succeeds is ERASE recorded, so
            // the reply read below is matched to the erase command.
            if (bleDeviceConnection?.syncWriteSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid, eraseCommand) == true) {
                _sharedUiState.update { uiState ->
                    uiState.copy(
                        OTACurrentCommand = OTACommand.ERASE
                    )
                }

                // A fixed 500 ms pause comes between the erase write and reading its result.
                runBlocking {
                    delay(500)
                }

                // Success only means the read was started. The erase result arrives on
                // characteristicData, which collectData feeds to OtaResponseCollector.
                if (bleDeviceConnection?.readSingleCharacteristic(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) == true) {
                    Log.d(AppInfoService.applicationId, "[BRS_OTA] Erase command sent, waiting for response...")
                } else {
                    _sharedUiState.update { uiState ->
                        uiState.copy(
                            OTAErrorMessage = "Erase failed (read)"
                        )
                    }
                    stopOTALoading()
                }
            } else {
                _sharedUiState.update { uiState ->
                    uiState.copy(
                        OTAErrorMessage = "Erase failed (write)"
                    )
                }
                stopOTALoading()
            }
        }
    }

    /**
     * Programs the image in chunks, then sends verify commands over the same chunks, then requests
     * the verify result. Progress restarts from 0% for each pass.
     */
    internal fun OTAProgramStep2() {
        Log.d(AppInfoService.applicationId, "[BRS_OTA] STEP 2")

        _sharedUiState.update { uiState ->
            uiState.copy(
                OTACurrentCommand = OTACommand.PROGRAM
            )
        }
        OTACurrentImageInfo?.let {
            _sharedUiState.update { uiState ->
                uiState.copy(
                    OTAFirmwareLoadingProgress = "0%",
                )
            }

            // Falls back to 23 when there is no connection.
            val mtu = bleDeviceConnection?.mtu ?: 23
            val maxPacketSize = OTACommandUtilService.getSpecificMaxPacketForOTAAlign(mtu)

            OTACommandUtilService.updateAddressBase(it.chipType)
            OTACommandUtilService.updateMTU(mtu)

            var programLength: Int
            var bytesTransferred = 0
            // The chunk length from getProgrammeLength2 advances the offset, and the command
            // carries the absolute address OTAStartAddress + offset. For example, start 0x1000 and
            // offset 0x200 gives 0x1200.
            while (bytesTransferred < OTAFileData.size) {
                programLength = OTACommandUtilService.getProgrammeLength2(
                    OTAFileData, bytesTransferred
                )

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

                // The write reports how many bytes went out. Anything short of the full command,
                // or null with no connection, ends the update.
                if (bytesWritten != data.size) {
                    _sharedUiState.update { uiState ->
                        uiState.copy(
                            OTAErrorMessage = "Programme failed (write)"
                        )
                    }
                    stopOTALoading()
                    return
                }

                bytesTransferred += programLength

                // Progress is a percentage of bytes sent over the image size, stored as text such
                // as "50%".
                _sharedUiState.update { uiState ->
                    uiState.copy(
                        OTAFirmwareLoadingProgress = "${
                            UtilsService.getPercentByValue(
                                bytesTransferred,
                                OTAFileData.size
                            )
                        }%"
                    )
                }
            }

            // Resets the offset so the verify pass walks the same image from the start.
            bytesTransferred = 0

            _sharedUiState.update { uiState ->
                uiState.copy(
                    OTAFirmwareLoadingProgress = "0%",
                    OTACurrentCommand = OTACommand.PROGRAM_VERIFY
                )
            }

            // Mirrors the program loop, but with verify commands and lengths from
            // getVerifyLength2.
            while (bytesTransferred < OTAFileData.size) {
                val verifyByteCount = OTACommandUtilService.getVerifyLength2(
                    OTAFileData, bytesTransferred
                )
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
                        uiState.copy(
                            OTAErrorMessage = "Verify failed (write)"
                        )
                    }
                    stopOTALoading()
                    return
                }

                bytesTransferred += verifyByteCount

                _sharedUiState.update { uiState ->
                    uiState.copy(
                        OTAFirmwareLoadingProgress = "${
                            UtilsService.getPercentByValue(
                                bytesTransferred,
                                OTAFileData.size
                            )
                        }%"
                    )
                }
            }
        }

        // This wait and the VERIFY read also run when image info is null and both loops were
        // skipped.
        runBlocking {
            delay(500)
        }

        _sharedUiState.update { uiState ->
            uiState.copy(
                OTACurrentCommand = OTACommand.VERIFY
            )
        }
        // The success branch is empty because the verify result arrives as characteristic data,
        // not from this call.
        if (bleDeviceConnection?.readSingleCharacteristic(
                SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid
            ) == true
        ) {
        } else {
            _sharedUiState.update { uiState ->
                uiState.copy(
                    OTAErrorMessage = "Verify failed (read)"
                )
            }
            stopOTALoading()
        }
    }

    internal fun OTAProgramStep3() {
        Log.d(AppInfoService.applicationId, "[BRS_OTA] STEP 3")

        // END_PRE is set first so that stopOTALoading, on a successful end write, turns it into
        // END.
        _sharedUiState.update { uiState ->
            uiState.copy(
                OTACurrentCommand = OTACommand.END_PRE
            )
        }

        val endCommand = OTACommandUtilService.getEndCommand()

        if (bleDeviceConnection?.writeSingleCharacteristic(
                SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid,
                endCommand
            ) == true
        ) {
            stopOTALoading()
        } else {
            // STOP overrides END_PRE so the failure does not look like a finished update after
            // stopOTALoading.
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
        // With no connection or device, the address falls back to a fixed placeholder string.
        _sharedUiState.update { uiState ->
            uiState.copy(
                sensorAddress = bleDeviceConnection?.currentDevice?.address ?: "00:00:00:00:00:00"
            )
        }

        // Six collectors run, one per connection flow, each in viewModelScope and each given this
        // view model to update. The safe calls mean nothing is collected if the connection is null
        // at launch.
        viewModelScope.launch {
            bleDeviceConnection?.isConnectionError?.collect(BrsConnectionErrorCollector(this@BrsSharedViewModel))
        }

        viewModelScope.launch {
            bleDeviceConnection?.isRequestServices?.collect(ConnectedStateCollector(this@BrsSharedViewModel))
        }

        viewModelScope.launch {
            bleDeviceConnection?.isConnected?.collect(BrsConnectionStateCollector(this@BrsSharedViewModel))
        }

        viewModelScope.launch {
            bleDeviceConnection?.bluetoothDeviceRssi?.collect(ProgressCollector(this@BrsSharedViewModel))
        }

        viewModelScope.launch {
            bleDeviceConnection?.characteristicData?.collect(OtaResponseCollector(this@BrsSharedViewModel))
        }

        viewModelScope.launch {
            bleDeviceConnection?.characteristicWriteStatus?.collect(BrsWriteStatusCollector(this@BrsSharedViewModel))
        }
    }

    internal fun getSettingsOpenFlagValue(data: ByteArray): Int {
        // Reads byte 13 as a signed byte, so values above 127 come back negative. Too-short data
        // gives 0.
        if (data.size < 14) {
            return 0
        }
        return data[13].toInt()
    }

    internal fun getInfoWorkTimeValue(data: ByteArray): Int {
        if (data.size < 16) {
            return 0
        }
        // The info decoders read little-endian 32-bit ints: restarts at offset 0, connections at
        // 4, auths at 8 and work time at 12. Each returns 0 if its four bytes are not all present.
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

    internal fun readData() {
        // Only characteristics missing from the cache are read, in this order: data, settings,
        // firmware revision, info.
        val characteristics: MutableList<ParcelUuid> = ArrayList()
        characteristics.add(SensorsCharacteristicsUuidService.BRS_DATA)
        characteristics.add(SensorsCharacteristicsUuidService.BRS_SETTINGS)
        characteristics.add(SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION)
        characteristics.add(SensorsCharacteristicsUuidService.BRS_INFO)
        for (uuid in characteristics) {
            // With no connection, the check defaults to true, so nothing is read.
            val isDataExist = bleDeviceConnection?.characteristicData?.value?.containsKey(uuid.uuid) ?: true
            if (!isDataExist) {
                // Blocks the calling thread, retrying every 500 ms until the read is accepted. The
                // loop ends early if OTA mode is switched on or the connection becomes null.
                runBlocking {
                    while (true) {
                        if (!sharedUiState.value.isOTAFirmwareMode) {
                            val isReadOperationStarted = bleDeviceConnection?.readSingleCharacteristic(uuid.uuid) ?: break
                            if (!isReadOperationStarted) {
                                delay(500)
                            } else {
                                break
                            }
                        } else {
                            break
                        }
                    }
                }
            }
        }
    }

    internal fun getFw(data: ByteArray?): Double {
        if (data == null) {
            return 0.0
        }
        // Uses only the last two characters of the revision text as a number divided by ten. For
        // example, text ending in "15" gives 1.5. Non-numeric or zero text gives 0.0.
        return (data.toString(Charsets.UTF_8).takeLast(2).toFloatOrNull() ?: 0f).let {
            if (it > 0f) {
                (it / 10).toDouble()
            } else {
                0.0
            }
        }
    }

    internal fun getDataRelayState(data: ByteArray): Boolean {
        if (data.isEmpty()) {
            return false
        }
        // Any first byte other than 1 reads as true. Empty data reads as false.
        return data[0].toInt() != 1
    }

    internal fun getDataBatValue(data: ByteArray): Double {
        if (data.size < 3) {
            return 0.0
        }
        // Bytes 1 (low) and 2 (high) form an unsigned 16-bit value scaled by 1/256. For example,
        // 0x80 and 0x0C give 0x0C80 = 3200, and 3200 / 256 = 12.5.
        return ((data[2].toInt() and 255) shl 8 or (data[1].toInt() and 255)) / 256.0f.toDouble()
    }
}

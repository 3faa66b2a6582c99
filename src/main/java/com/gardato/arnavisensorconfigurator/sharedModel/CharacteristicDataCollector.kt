/*
 * Turns each map of characteristic UUID to latest bytes from the connected sensor into updates of
 * the shared view model's UI state. The OTA response is handled first: the command recorded in
 * OTACurrentCommand decides how its bytes are parsed, and a successful erase or verify launches
 * the next programming step as the new otaJob. Every other characteristic is decoded through the
 * model's getters only when its byte array's hash differs from the one stored on the model. The
 * info, settings and data flags together gate a single statistics upload.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.service.AppInfoService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.service.byteArrayToHexString
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Attached to a flow of maps from characteristic UUID to its latest bytes; a missing key or a null
 * value skips that characteristic's section, and the sections run in the fixed order below.
 */
class CharacteristicDataCollector(private val model: BgsSharedViewModel) :
    FlowCollector<Map<UUID, ByteArray?>> {
    /**
     * Battery is handled before info, so when both arrive together the info section checks whether
     * the battery characteristic exists and leaves sensorBatPercentValue alone if it does.
     */
    override suspend fun emit(value: Map<UUID, ByteArray?>) {
        // OTA RESPONSE DATA
        val otaResponseData: ByteArray? = value[SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid]
        if (otaResponseData != null) {
            // The OTA value is removed from the connection's stored data before it is handled; the
            // rest of this block works only on the local otaResponseData.
            model.bleDeviceConnection?.removeCharacteristicData(
                SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid)

            // The response carries no command of its own, so it is read according to the command
            // last recorded in the UI state.
            val otaCommand = model._sharedUiState.value.OTACurrentCommand
            when (otaCommand) {
                OTACommand.INFORMATION -> {
                    Log.d(AppInfoService.applicationId, "[BGS_OTA] INFORMATION response received")

                    val imageInfo =
                        model.otaCommandUtilService.parseImageFromResponse(otaResponseData)
                    // A null parse result changes nothing and leaves OTACurrentCommand at
                    // INFORMATION; on success the chip and image type names are shown and the
                    // command moves to STOP.
                    if (imageInfo != null) {
                        model.otaCurrentImageInfo = imageInfo
                        model._sharedUiState.update {
                            it.copy(OTAChipType = imageInfo.chipType.name, OTAImageType = imageInfo.imageType.name,
                                OTACurrentCommand = OTACommand.STOP)
                        }
                    }
                }

                OTACommand.ERASE -> {
                    Log.d(AppInfoService.applicationId, "[BGS_OTA] ERASE response received")
                    Log.d(AppInfoService.applicationId,
                        "[BGS_OTA] response data: ${byteArrayToHexString(otaResponseData)}")

                    val isEraseSuccess = model.otaCommandUtilService.parseEraseResponse(otaResponseData)
                    // On failure the error text is set and stopOTALoading is called, and no
                    // further step is launched.
                    if (!isEraseSuccess) {
                        model._sharedUiState.update {
                            it.copy(
                                OTAErrorMessage = "Erase failed"
                            )
                        }
                        model.stopOTALoading()
                    } else {
                        // A successful erase chains straight into program and verify; the new job
                        // replaces the reference held in otaJob.
                        model.otaJob = model.viewModelScope.launch(Dispatchers.IO) {
                            // Throws CancellationException if this job was cancelled before its
                            // body ran, so step 2 is not started for a cancelled job.
                            currentCoroutineContext().ensureActive()
                            model.otaProgramStep2Start()
                        }
                    }
                }

                OTACommand.VERIFY -> {
                    Log.d(AppInfoService.applicationId, "[BGS_OTA] VERIFY response received")
                    Log.d(AppInfoService.applicationId,
                        "[BGS_OTA] response data: ${byteArrayToHexString(otaResponseData)}")

                    val isVerifySuccess = model.otaCommandUtilService.parseVerifyResponse(otaResponseData)
                    if (!isVerifySuccess) {
                        model._sharedUiState.update {
                            it.copy(
                                OTAErrorMessage = "Verify failed"
                            )
                        }
                        model.stopOTALoading()
                    } else {
                        // On success step 3 runs in viewModelScope on the IO dispatcher, so the
                        // work is cancelled when the view model is cleared.
                        model.otaJob = model.viewModelScope.launch(Dispatchers.IO) {
                            currentCoroutineContext().ensureActive()

                            // The progress is reset to 0 before END is sent.
                            model._sharedUiState.update {
                                it.copy(OTAFirmwareLoadingProgress = "0")
                            }
                            model.otaProgramStep3Start()
                        }
                    }
                }

                else -> {
                    // Any other recorded command, STOP included, is only logged, though the OTA
                    // value was already removed from the connection above.
                    Log.d(AppInfoService.applicationId,
                        "[BGS_OTA] Unknown OTA response received: ${model.sharedUiState.value.OTACurrentCommand.name} -> ${
                            byteArrayToHexString(otaResponseData)
                        }")
                }
            }
        }

        // FIRMWARE REVISION DATA
        val firmwareRevision: ByteArray? =
            value[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid]
        if (firmwareRevision != null) {
            // ByteArray.hashCode is the array's identity hash, not a hash of its contents, so this
            // check skips the update only when the same array object is emitted again; a new array
            // with equal bytes is decoded again. The same check guards every section below.
            if (model.sensorFirmwareRevisionHash != firmwareRevision.hashCode()) {
                model.sensorFirmwareRevisionHash = firmwareRevision.hashCode()

                model._sharedUiState.update {
                    it.copy(
                        sensorFwValue = model.getFw(firmwareRevision)
                    )
                }
            }
        }

        // DATA DATA
        val dataData: ByteArray? = value[SensorsCharacteristicsUuidService.BGS_DATA.uuid]
        if (dataData != null) {
            if (model.dataHash != dataData.hashCode()) {
                model.dataHash = dataData.hashCode()
                model._sharedUiState.update {
                    it.copy(
                        sensorLatValue = model.getLatValue(dataData),
                        sensorLonValue = model.getLonValue(dataData),
                        isDataReceived = true
                    )
                }
            }
        }

        // SETTINGS DATA V2
        val settingsV2Data: ByteArray? = value[SensorsCharacteristicsUuidService.BGS_SETTINGS_V2.uuid]
        // Settings V2 sets no received flag, so it takes no part in the statistics gate at the
        // end.
        if (settingsV2Data != null) {
            if (model.settingsV2Hash != settingsV2Data.hashCode()) {
                model.settingsV2Hash = settingsV2Data.hashCode()
                model._sharedUiState.update {
                    it.copy(
                        advPowerValue = model.getSettingsV2AdvPowerValue(settingsV2Data),
                        advIntervalValue = model.getSettingsV2AdvIntervalValue(
                            settingsV2Data)
                    )
                }
            }
        }

        // SETTINGS DATA
        val settingsData: ByteArray? = value[SensorsCharacteristicsUuidService.BGS_SETTINGS.uuid]
        // isSettingsReceived is set true here and back to false by WriteStatusCollector after
        // settings or command writes.
        if (settingsData != null) {
            if (model.settingsHash != settingsData.hashCode()) {
                model.settingsHash = settingsData.hashCode()
                model._sharedUiState.update {
                    it.copy(
                        settingsLatValue = model.getSettingsLatValue(settingsData),
                        settingsLonValue = model.getSettingsLonValue(settingsData),
                        isSettingsReceived = true
                    )
                }
            }
        }

        // BATTERY DATA
        val batteryInformationServiceData: ByteArray? =
            value[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid]
        if (batteryInformationServiceData != null) {
            if (model.sensorBatteryInformationServiceHash != batteryInformationServiceData.hashCode()) {
                model.sensorBatteryInformationServiceHash = batteryInformationServiceData.hashCode()
                // Only the first byte is used, as a signed Byte: 0x64 gives 100, while bytes above
                // 0x7F become negative; an empty array throws here.
                val value = batteryInformationServiceData[0]
                model._sharedUiState.update {
                    it.copy(
                        sensorBatPercentValue = value.toInt(), sensorBatIcon = UtilsService.getBatIconByValue(value.toInt())
                    )
                }
            }
        }

        // INFO DATA
        val infoData: ByteArray? = value[SensorsCharacteristicsUuidService.BGS_INFO.uuid]

        if (infoData != null) {
            if (model.infoHash != infoData.hashCode()) {
                model.infoHash = infoData.hashCode()
                val infoBatValue = model.getInfoBatValue(infoData)
                val infoBatPercent = UtilsService.getBatPercentByValue(infoBatValue)

                // The info battery value is only used when the device has no battery service characteristic
                if (false == model.bleDeviceConnection?.isCharacteristicExist(
                        SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid)) {
                    // Reached only when a connection exists and reports the battery characteristic
                    // missing: with no connection the call yields null, which is not equal to
                    // false.
                    model._sharedUiState.update {
                        it.copy(
                            sensorBatPercentValue = infoBatPercent,
                            sensorBatIcon = UtilsService.getBatIconByValue(
                                infoBatPercent)
                        )
                    }
                }

                model._sharedUiState.update {
                    it.copy(
                        sensorBatValue = infoBatValue,
                        authsCount = model.getInfoAuthsValue(infoData),
                        rawCounter = model.getInfoRawCounterValue(
                            infoData),
                        connectionsCount = model.getInfoConnectionsValue(
                            infoData),
                        restartsCount = model.getInfoRestartsValue(infoData),
                        workTime = model.getInfoWorkTimeValue(infoData),
                        errorValue = model.getErrorValue(infoData), isInfoReceived = true)
                }
            }
        }

        // The three received flags are compared with true, so null counts as not received;
        // isAnalyticsDataSent is set before the launch so later emissions do not start a second
        // upload.
        if (!model.isAnalyticsDataSent) {
            if (model.sharedUiState.value.isInfoReceived == true) {
                if (model.sharedUiState.value.isSettingsReceived == true) {
                    if (model.sharedUiState.value.isDataReceived == true) {
                        model.isAnalyticsDataSent = true
                        // This scope is new and not tied to viewModelScope, so the upload is not
                        // cancelled when the view model is cleared.
                        CoroutineScope(Dispatchers.IO).launch {
                            model.sendSensorBgsStatistics()
                        }
                    }
                }
            }
        }
    }
}

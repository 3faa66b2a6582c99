/*
 * Turns each map of characteristic values read from a BMS sensor into updates of the shared view
 * model's UI state. One emit checks the map in a fixed order. It handles OTA responses first, then
 * the firmware revision, live data, both settings layouts, the battery service value and the info
 * block. It then derives the connection state and may start the statistics upload. Each
 * characteristic block stores a hash of its array in a view model field and skips parsing when the
 * hash matches the stored one. How an OTA reply is read depends on the command the UI state marks
 * as current, and successful erase and verify replies launch the next program step as the view
 * model's OTA job.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.util.Log

import androidx.lifecycle.viewModelScope

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.service.AppInfoService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.service.byteArrayToHexString

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own: every hash, flag, job and cache it reads or writes belongs to the
 * view model passed in.
 */
internal class BmsCollectDataCollector(
    private val viewModel: BmsSharedViewModel
) : FlowCollector<Map<UUID, ByteArray>> {

    /**
     * Each key is checked on its own, so one map can update several parts of the state, while keys
     * missing from the map leave their state untouched.
     */
    override suspend fun emit(value: Map<UUID, ByteArray>) {

        val response = value[SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid]
        if (response != null) {
            // The response is removed from the connection's stored data before the command is
            // examined, so this also happens when the reply is only logged or fails to parse.
            viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid)
            // The reply does not say which command it answers; its meaning comes from the command
            // recorded as current in the UI state, so that field has to be set before the command
            // is written.
            val command = viewModel._sharedUiState.value.OTACurrentCommand
            when (command) {
                OTACommand.INFORMATION -> {
                    Log.d(AppInfoService.applicationId, "[BMS_OTA] INFORMATION response received")
                    val imageInfo = viewModel.OTACommandUtilService.parseImageFromResponse(response)
                    // When parsing returns null, the stored image info and the current command
                    // both stay as they were.
                    if (imageInfo != null) {
                        viewModel.OTACurrentImageInfo = imageInfo
                        // After a parsed reply the current command becomes STOP, so a later reply
                        // on this characteristic goes to the logging branch unless a new command
                        // is set.
                        viewModel._sharedUiState.update {
                            it.copy(
                                OTACurrentCommand = OTACommand.STOP,
                                OTAChipType = imageInfo.chipType.name
                            )
                        }
                    }
                }

                OTACommand.ERASE -> {
                    Log.d(AppInfoService.applicationId, "[BMS_OTA] ERASE response received")
                    Log.d(AppInfoService.applicationId, "[BMS_OTA] response data: ${byteArrayToHexString(response)}")
                    // On failure the error text is set and loading stops; on success step 2 runs
                    // on the IO dispatcher inside viewModelScope, and its job replaces OTAJob.
                    if (!viewModel.OTACommandUtilService.parseEraseResponse(response)) {
                        viewModel._sharedUiState.update { it.copy(OTAErrorMessage = "Erase failed") }
                        viewModel.stopOTALoading()
                    } else {
                        viewModel.OTAJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                            runOtaProgramStep2(viewModel)
                        }
                    }
                }

                OTACommand.VERIFY -> {
                    Log.d(AppInfoService.applicationId, "[BMS_OTA] VERIFY response received")
                    Log.d(AppInfoService.applicationId, "[BMS_OTA] response data: ${byteArrayToHexString(response)}")
                    // Verify follows the same pattern as erase: a failed reply ends loading with
                    // an error, and a passed one launches step 3 as the new OTAJob.
                    if (!viewModel.OTACommandUtilService.parseVerifyResponse(response)) {
                        viewModel._sharedUiState.update { it.copy(OTAErrorMessage = "Verify failed") }
                        viewModel.stopOTALoading()
                    } else {
                        viewModel.OTAJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                            runOtaProgramStep3(viewModel)
                        }
                    }
                }

                else -> {
                    // Any other current command, including STOP after an INFORMATION reply, only
                    // logs the command name and the reply bytes in hex.
                    Log.d(
                        AppInfoService.applicationId,
                        "[BMS_OTA] Unknown OTA response received: ${viewModel.sharedUiState.value.OTACurrentCommand.name} -> ${
                            byteArrayToHexString(
                                response
                            )
                        }"
                    )
                }
            }
        }

        // This block and each one below keep a hash of the last handled array in a view model
        // field. ByteArray.hashCode() is based on the array object, not its contents, so the check
        // passes for each new array instance and skips only the same array seen again.
        if (value[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid] != null) {
            if (viewModel.sensorFirmwareRevisionHash != value[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid]!!.hashCode()) {
                viewModel.sensorFirmwareRevisionHash =
                    value[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid]!!.hashCode()
                viewModel._sharedUiState.update {
                    it.copy(
                        sensorFwValue = viewModel.getFw(
                            value[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid]!!
                        )
                    )
                }
            }
        }

        if (value[SensorsCharacteristicsUuidService.BMS_DATA.uuid] != null) {
            // All four live readings are parsed from the same array in one state copy, and
            // isDataReceived is set for the statistics check at the end.
            if (viewModel.dataHash != value[SensorsCharacteristicsUuidService.BMS_DATA.uuid]!!.hashCode()) {
                viewModel.dataHash =
                    value[SensorsCharacteristicsUuidService.BMS_DATA.uuid]!!.hashCode()

                viewModel._sharedUiState.update {
                    it.copy(
                        rpmValue = viewModel.getRpmValue(
                            value[SensorsCharacteristicsUuidService.BMS_DATA.uuid]!!
                        ),
                        amplitudeValue = viewModel.getAmplitudeValue(
                            value[SensorsCharacteristicsUuidService.BMS_DATA.uuid]!!
                        ),
                        useValue = viewModel.getUseValue(
                            value[SensorsCharacteristicsUuidService.BMS_DATA.uuid]!!
                        ),
                        tempValue = viewModel.getTempValue(
                            value[SensorsCharacteristicsUuidService.BMS_DATA.uuid]!!
                        ),
                        isDataReceived = true,
                    )
                }
            }
        }

        // The V2 layout and the older layout below share settingsHash. When both arrive in one
        // map, the older block compares its array against the hash the V2 block has just stored.
        if (value[SensorsCharacteristicsUuidService.BMS_SETTINGS_V2.uuid] != null) {
            if (viewModel.settingsHash != value[SensorsCharacteristicsUuidService.BMS_SETTINGS_V2.uuid]!!.hashCode()) {
                viewModel.settingsHash =
                    value[SensorsCharacteristicsUuidService.BMS_SETTINGS_V2.uuid]!!.hashCode()
                viewModel._sharedUiState.update {
                    it.copy(
                        advIntervalValue = viewModel.getSettingsV2AdvIntervalValue(
                            value[SensorsCharacteristicsUuidService.BMS_SETTINGS_V2.uuid]!!
                        ),
                        advPowerValue = viewModel.getSettingsV2AdvPowerValue(
                            value[SensorsCharacteristicsUuidService.BMS_SETTINGS_V2.uuid]!!
                        ),
                    )
                }
            }
        }

        // Besides the RPM and use thresholds, this sets modeValue, which the connection state step
        // near the end of this same emit reads.
        if (value[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid] != null) {
            if (viewModel.settingsHash != value[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid]!!.hashCode()) {
                viewModel.settingsHash =
                    value[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid]!!.hashCode()
                viewModel._sharedUiState.update {
                    it.copy(
                        rpmLevelValue = viewModel.getRpmLevelValue(
                            value[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid]!!
                        ),
                        rpmMinValue = viewModel.getRpmMinValue(
                            value[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid]!!
                        ),
                        rpmMaxValue = viewModel.getRpmMaxValue(
                            value[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid]!!
                        ),
                        useLevelValue = viewModel.getUseLevelValue(
                            value[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid]!!
                        ),
                        modeValue = viewModel.getModeValue(
                            value[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid]!!
                        ),
                        protocolValue = viewModel.getSettingsProtocolValue(
                            value[SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid]!!
                        ),
                        isSettingsReceived = true,
                    )
                }
            }
        }

        if (value[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid] != null) {
            if (viewModel.sensorBatteryInformationServiceHash != value[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid]!!.hashCode()) {
                viewModel.sensorBatteryInformationServiceHash =
                    value[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid]!!.hashCode()

                // Only the first byte is read, and toInt() keeps its sign, so bytes above 127 come
                // out negative and take the branch below, as zero does.
                val serviceInfoValue =
                    value[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid]!![0].toInt()

                // No valid reading yet: forget the cached data so the next one is handled again
                if (serviceInfoValue <= 0) {
                    viewModel.sensorBatteryInformationServiceHash = 0
                    viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid)
                }

                // The UI still receives a zero or negative value here, with the icon chosen for
                // it.
                viewModel._sharedUiState.update {
                    it.copy(
                        sensorBatPercentValue = serviceInfoValue,
                        sensorBatIcon = UtilsService.getBatIconByValue(
                            serviceInfoValue
                        )
                    )
                }
            }
        }


        if (value[SensorsCharacteristicsUuidService.BMS_INFO.uuid] != null) {
            if (viewModel.infoHash != value[SensorsCharacteristicsUuidService.BMS_INFO.uuid]!!.hashCode()) {
                viewModel.infoHash =
                    value[SensorsCharacteristicsUuidService.BMS_INFO.uuid]!!.hashCode()

                val infoBatValue =
                    viewModel.getInfoBatValue(value[SensorsCharacteristicsUuidService.BMS_INFO.uuid]!!)
                // The percentage is computed from the info battery value on every new array, but
                // it is used only in the fallback below.
                val batPercent = UtilsService.getBatPercentByValue(infoBatValue)


                // The fallback applies only when the connection reports the battery service
                // characteristic as absent. With no connection the comparison against false fails,
                // so the percentage is not written.
                if (viewModel.bleDeviceConnection?.isCharacteristicExist(
                        SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid
                    ) == false
                ) {
                    viewModel._sharedUiState.update {
                        it.copy(
                            sensorBatPercentValue = batPercent,
                            sensorBatIcon = UtilsService.getBatIconByValue(
                                batPercent
                            ),
                        )
                    }
                }

                // The remaining counters and error fields come from the same info array, and
                // isInfoReceived marks this block for the statistics check.
                viewModel._sharedUiState.update {
                    it.copy(
                        sensorBatValue = infoBatValue,
                        restartsCount = viewModel.getInfoRestartsCount(
                            value[SensorsCharacteristicsUuidService.BMS_INFO.uuid]!!
                        ),
                        rpmCount = viewModel.getInfoRpmCount(
                            value[SensorsCharacteristicsUuidService.BMS_INFO.uuid]!!
                        ),
                        useCount = viewModel.getInfoUseCount(
                            value[SensorsCharacteristicsUuidService.BMS_INFO.uuid]!!
                        ),
                        workTime = viewModel.getInfoWorkTimeValue(
                            value[SensorsCharacteristicsUuidService.BMS_INFO.uuid]!!
                        ),
                        rawCounter = viewModel.getInfoRawCounter(
                            value[SensorsCharacteristicsUuidService.BMS_INFO.uuid]!!
                        ),
                        errorValue = viewModel.getErrorValue(
                            value[SensorsCharacteristicsUuidService.BMS_INFO.uuid]!!
                        ),
                        errorCount = viewModel.getErrorCount(
                            value[SensorsCharacteristicsUuidService.BMS_INFO.uuid]!!
                        ),
                        isInfoReceived = true
                    )
                }
            }
        }

        // The state only moves between CONNECTED and STORE_MODE, and any other connection state is
        // left alone. A modeValue of 0 selects STORE_MODE and any other value selects CONNECTED,
        // and the check runs on every emit, not only when settings change.
        if (viewModel.sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTED
            || viewModel.sharedUiState.value.connectionState == BleDeviceConnectionState.STORE_MODE
        ) {
            if (viewModel.sharedUiState.value.modeValue == 0) {
                viewModel._sharedUiState.update { it.copy(connectionState = BleDeviceConnectionState.STORE_MODE) }
            } else {
                viewModel._sharedUiState.update { it.copy(connectionState = BleDeviceConnectionState.CONNECTED) }
            }
        }

        // Statistics are sent at most once per view model, once the info, settings and data flags
        // are all true. The flag is set before launching, so later emits skip this even while the
        // upload runs. The coroutine runs in a new IO scope rather than viewModelScope.
        if (!viewModel.isAnalyticsDataSent && true == viewModel.sharedUiState.value.isInfoReceived && true == viewModel.sharedUiState.value.isSettingsReceived && true == viewModel.sharedUiState.value.isDataReceived) {
            viewModel.isAnalyticsDataSent = true
            CoroutineScope(Dispatchers.IO).launch {
                sendBmsStatistics(viewModel)
            }
        }
    }
}

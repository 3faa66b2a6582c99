/*
 * Folds each batch of Bluetooth characteristic values, keyed by UUID, into the shared UI state of
 * a BlsSharedViewModel. Each emit first handles any OTA response. It chooses the branch by the OTA
 * command held in state, then stores image info, launches the next programming stage as a job, or
 * records an error and stops loading. It then decodes hardware and firmware revision, level data,
 * both settings formats, battery and info values, skipping any whose hashCode matches the one the
 * view model last stored. Finally it recomputes sensor status and sends statistics once info,
 * settings and data have all arrived.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.service.AppInfoService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.service.byteArrayToHexString
import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own: every hash, flag, job and state field it reads or writes lives on the
 * view model passed in.
 */
internal class BlsDataCollector(private val viewModel: BlsSharedViewModel) :
    FlowCollector<Map<UUID, ByteArray?>> {
    /**
     * Called once per map from the flow; a UUID that is absent or mapped to null skips its block,
     * and the blocks always run in the fixed order below within one call.
     */
    override suspend fun emit(value: Map<UUID, ByteArray?>) {

        val newOtaValue =
            value[SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid]
        if (null != newOtaValue) {
            // The stored OTA value is removed from the connection after being read; with no
            // connection the safe call does nothing, but the response is still parsed below.
            viewModel.bleDeviceConnection?.removeCharacteristicData(
                SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid
            )

            // The response is read according to the command already recorded in state. Only the
            // INFORMATION branch changes that command here.
            when (viewModel.sharedUiState.value.OTACurrentCommand) {
                OTACommand.INFORMATION -> {
                    Log.d(
                        AppInfoService.applicationId,
                        "[BLS_OTA] INFORMATION response received"
                    )
                    // A null result from the parser leaves both OTACurrentImageInfo and the UI
                    // state untouched, so OTACurrentCommand stays INFORMATION.
                    val imageInfo =
                        viewModel.OTACommandUtilService.parseImageFromResponse(newOtaValue)
                    if (null != imageInfo) {
                        viewModel.OTACurrentImageInfo = imageInfo

                        // Moving the command to STOP means a further OTA value arriving before
                        // another command is set lands in the logging-only else branch.
                        viewModel._sharedUiState.update {
                            it.copy(
                                OTAChipType = imageInfo.chipType.name,
                                OTAImageType = imageInfo.imageType.name,
                                OTACurrentCommand = OTACommand.STOP
                            )
                        }
                    }
                }

                OTACommand.ERASE -> {
                    Log.d(
                        AppInfoService.applicationId,
                        "[BLS_OTA] ERASE response received"
                    )
                    Log.d(
                        AppInfoService.applicationId,
                        "[BLS_OTA] response data: ${byteArrayToHexString(newOtaValue)}"
                    )

                    // The erase result is a plain boolean, and only true leads on to the
                    // programming stage.
                    val isEraseSuccess =
                        viewModel.OTACommandUtilService.parseEraseResponse(newOtaValue)
                    // On failure the error message is set before stopOTALoading runs, and no job
                    // is started.
                    if (!isEraseSuccess) {
                        this.viewModel._sharedUiState.update {
                            it.copy(OTAErrorMessage = "Erase failed")
                        }
                        this.viewModel.stopOTALoading()
                    } else {
                        // An accepted erase starts the program and verify stage on IO.
                        this.viewModel.OTAJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                            // launch returns at once and the job reference replaces whatever
                            // OTAJob held, so emit finishes without waiting for the stage to run.
                            otaProgramStep2Call(this@BlsDataCollector.viewModel)
                        }
                    }
                }

                OTACommand.VERIFY -> {
                    Log.d(
                        AppInfoService.applicationId,
                        "[BLS_OTA] VERIFY response received"
                    )
                    Log.d(
                        AppInfoService.applicationId,
                        "[BLS_OTA] response data: ${byteArrayToHexString(newOtaValue)}"
                    )

                    val isVerifySuccess =
                        this.viewModel.OTACommandUtilService.parseVerifyResponse(newOtaValue)
                    // On failure no job is started, and loading stops right away. On success the end
                    // command is sent.
                    if (!isVerifySuccess) {
                        this.viewModel._sharedUiState.update {
                            it.copy(OTAErrorMessage = "Verify failed")
                        }
                        this.viewModel.stopOTALoading()
                    } else {
                        this.viewModel.OTAJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                            // As with erase, the job is stored in OTAJob and runs on IO after emit
                            // has returned.
                            otaProgramStep3Call(this@BlsDataCollector.viewModel)
                        }
                    }
                }

                else -> {
                    // Covers STOP and every other command: the response is only logged, and state
                    // is not changed.
                    Log.d(
                        AppInfoService.applicationId,
                        "[BLS_OTA] Unknown OTA response received: ${viewModel.sharedUiState.value.OTACurrentCommand.name} -> ${
                            byteArrayToHexString(
                                newOtaValue
                            )
                        }"
                    )
                }
            }
        }

        val newHwRevision =
            value[SensorsCharacteristicsUuidService.SENSOR_HARDWARE_REVISION.uuid]
        // The hardware revision's hashCode is stored in sensorSoftwareRevisionHash before the
        // state update, so a later array with the same hashCode is skipped.
        if (null != newHwRevision && viewModel.sensorSoftwareRevisionHash != newHwRevision.hashCode()) {
            viewModel.sensorSoftwareRevisionHash = newHwRevision.hashCode()

            viewModel._sharedUiState.update {
                it.copy(
                    sensorHwValue = viewModel.getHw(newHwRevision)
                )
            }
        }

        val newFwRevision =
            value[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid]
        if (null != newFwRevision && viewModel.sensorFirmwareRevisionHash != newFwRevision.hashCode()) {
            viewModel.sensorFirmwareRevisionHash = newFwRevision.hashCode()
            viewModel._sharedUiState.update {
                it.copy(
                    sensorFwValue = viewModel.getFw(newFwRevision)
                )
            }
        }

        val newDataValue =
            value[SensorsCharacteristicsUuidService.BLS_DATA.uuid]
        // This block runs before the settings block, so a settings value arriving in the same map
        // does not affect the min and max levels used here.
        if (null != newDataValue && viewModel.dataHash != newDataValue.hashCode()) {
            viewModel.dataHash = newDataValue.hashCode()

            val levelValue =
                viewModel.getDataFuelValue(newDataValue)
            // The level is clamped only from above before mapping from the min–max level range
            // onto 0 to 262. With maxLevelValue 4095 and a level of 5000, the value 4095 is passed
            // on. A level below minLevelValue goes through unchanged.
            viewModel._sharedUiState.update {
                it.copy(
                    fuelValue = levelValue,
                    fuelPercentValue = viewModel.calcFuelPercent(levelValue),
                    termValue = viewModel.getDataTermValue(newDataValue),
                    termIcon = UtilsService.getTermIconByValue(
                        viewModel.getDataTermValue(newDataValue)
                    ),
                    fuelValueHeight = UtilsService.mapValue(
                        if (levelValue > viewModel.sharedUiState.value.maxLevelValue)
                            viewModel.sharedUiState.value.maxLevelValue.toDouble()
                        else
                            levelValue.toDouble(),
                        viewModel.sharedUiState.value.minLevelValue.toDouble(),
                        viewModel.sharedUiState.value.maxLevelValue.toDouble(),
                        0.0,
                        262.0
                    ),
                    isDataReceived = true
                )
            }
        }

        val newSettingsV2Value =
            value[SensorsCharacteristicsUuidService.BLS_SETTINGS_V2.uuid]
        // Only the advertising power and interval come from this format. isSettingsV2Received is
        // set but is not part of the analytics check below.
        if (null != newSettingsV2Value && viewModel.settingsV2Hash != newSettingsV2Value.hashCode()) {
            viewModel.settingsV2Hash = newSettingsV2Value.hashCode()
            viewModel._sharedUiState.update {
                it.copy(
                    advPowerValue = viewModel.getSettingsV2AdvPowerValue(newSettingsV2Value),
                    advIntervalValue = viewModel.getSettingsV2AdvIntervalValue(newSettingsV2Value),
                    isSettingsV2Received = true
                )
            }
        }


        val newSettingsValue =
            value[SensorsCharacteristicsUuidService.BLS_SETTINGS.uuid]
        // The level limits stored here are read by the data block and by the status check on this
        // and later emits.
        if (null != newSettingsValue && viewModel.settingsHash != newSettingsValue.hashCode()) {
            viewModel.settingsHash = newSettingsValue.hashCode()

            viewModel._sharedUiState.update {
                it.copy(
                    protocolValue = viewModel.getSettingsOpenFlagValue(newSettingsValue),
                    minCounterValue = viewModel.getSettingsMinCounterValue(newSettingsValue),
                    maxCounterValue = viewModel.getSettingsMaxCounterValue(newSettingsValue),
                    minLevelValue = viewModel.getSettingsMinLevelValue(newSettingsValue),
                    maxLevelValue = viewModel.getSettingsMaxLevelValue(newSettingsValue),
                    levelFilterValue = viewModel.getSettingsLevelFiltrationValue(newSettingsValue),
                    periodsValue = viewModel.getSettingsPeriodsValue(
                        newSettingsValue
                    ),
                    isSettingsReceived = true
                )
            }
        }

        val newBatInfoValue =
            value[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid]
        if (null != newBatInfoValue && viewModel.sensorBatteryInformationServiceHash != newBatInfoValue.hashCode()) {
            viewModel.sensorBatteryInformationServiceHash = newBatInfoValue.hashCode()

            // FIXME: Don't forget check this when come updates
            val sensorBatPercentValue = newBatInfoValue[0].toInt()

            // The percent is the first byte as a signed Byte converted to Int, for example 0x64
            // gives 100. An empty array throws on the index before this point.
            viewModel._sharedUiState.update {
                it.copy(
                    sensorBatPercentValue = sensorBatPercentValue,
                    sensorBatIcon = UtilsService.getBatIconByValue(
                        sensorBatPercentValue
                    )
                )
            }
        }

        val newInfoValue =
            value[SensorsCharacteristicsUuidService.BLS_INFO.uuid]
        if (null != newInfoValue && viewModel.infoHash != newInfoValue.hashCode()) {
            viewModel.infoHash = newInfoValue.hashCode()

            // The battery percent is computed from the info value on every changed info array,
            // even when the branch below does not use it.
            val newBatValue = viewModel.getInfoBatValue(newInfoValue)
            val sensorBatPercentValue = UtilsService.getBatPercentByValue(newBatValue)
            // A null result, when there is no connection, falls into the else branch just like
            // true. So only a connection that reports the battery characteristic missing lets info
            // data set the battery percent and icon.
            when (viewModel.bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid)) {
                // No battery service on the sensor: take the battery level from the info data
                false -> {
                    viewModel._sharedUiState.update {
                        it.copy(
                            sensorBatPercentValue = sensorBatPercentValue,
                            sensorBatIcon = UtilsService.getBatIconByValue(
                                sensorBatPercentValue
                            )
                        )
                    }
                }
                else -> {}
            }

            // sensorBatValue is always updated from info, whatever the battery service decision
            // above.
            viewModel._sharedUiState.update {
                it.copy(
                    sensorBatValue = newBatValue,
                    authsCount = viewModel.getInfoAuthsValue(newInfoValue),
                    connectionsCount = viewModel.getInfoConnectionsValue(newInfoValue),
                    restartsCount = viewModel.getInfoRestartsValue(newInfoValue),
                    counterValue = viewModel.getInfoCounterValue(newInfoValue),
                    errorValue = viewModel.getInfoErrorValue(newInfoValue),
                    workTime = viewModel.getInfoWorkTimeValue(newInfoValue),
                    isInfoReceived = true
                )
            }
        }

        // Runs on every emit, even when no block above changed anything, using the state as
        // updated so far. With errorValue 0, fuelValue 4000 and maxLevelValue 4095, calibration is
        // checked. With fuelValue 4100, or any positive errorValue, the sensor is set to error.
        if (
            0 >= viewModel.sharedUiState.value.errorValue &&
            viewModel.sharedUiState.value.fuelValue <= viewModel.sharedUiState.value.maxLevelValue
        ) {
            viewModel.checkCalibrationStatus()

            // Stabilization is checked only when no calibration is needed
            if (viewModel.sharedUiState.value.isCalibrationNeed.not()) viewModel.checkStabilizationStatus()
        } else {
            viewModel.setStatusSensorError()
        }

        // We have all data, send analytics once
        if (!viewModel.isAnalyticsDataSent
            && true == viewModel.sharedUiState.value.isInfoReceived
            && true == viewModel.sharedUiState.value.isSettingsReceived
            && true == viewModel.sharedUiState.value.isDataReceived
        ) {
            // The flag is set before launching so later emits cannot start a second send. The
            // coroutine runs in a fresh CoroutineScope rather than viewModelScope, so clearing the
            // view model does not cancel it.
            viewModel.isAnalyticsDataSent = true
            CoroutineScope(Dispatchers.IO).launch { sendBlsStatistics(viewModel) }
        }
    }
}

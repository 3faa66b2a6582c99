/*
 * Turns each snapshot of sensor characteristic values, keyed by UUID, into updates of the shared
 * view model's UI state. Each emit call handles the OTA response first. It picks the handler from
 * the command currently recorded in the UI state and launches follow-up OTA jobs. It then goes
 * through the hardware, firmware, data, settings, battery and info blocks, skipping each one when
 * its stored hash still matches. Finally it recomputes the sensor status from the merged state,
 * and starts the statistics job the first time info, settings and data are all flagged as
 * received.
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
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every hash, flag and job it reads or writes is a field of the wrapped
 * view model, so they persist across emissions.
 */
class HlsSharedViewModelCollector(private val viewModel: HlsSharedViewModel) : FlowCollector<Map<UUID, ByteArray>> {
    /**
     * Blocks run in a fixed order, and later ones read state written by earlier ones in the same
     * call; the status check at the end sees the fuel, error and level values just updated above.
     */
    override suspend fun emit(map: Map<UUID, ByteArray>) {
        val otaData = map[SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid]
        if(otaData!=null){
            // Because the call is null-safe, the response is still handled when no connection is
            // set.
            viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid)
            // The parser is chosen by the command last recorded in the UI state, so that command
            // has to be recorded before its response arrives; otherwise the bytes fall to the else
            // branch.
            when(viewModel.sharedUiState.value.OTACurrentCommand){
                OTACommand.INFORMATION -> {
                    Log.d(AppInfoService.applicationId, "[HLS_OTA] INFORMATION response received")
                    val info = viewModel.OTACommandUtilService.parseImageFromResponse(otaData)
                    // A response that does not parse stores nothing and leaves the command at
                    // INFORMATION. On success the command moves to STOP and the chip type name is
                    // published.
                    info?.let{
                        viewModel.OTACurrentImageInfo = it;
                        viewModel._sharedUiState.update{ currentValue-> currentValue.copy(
                            OTAChipType =  it.chipType.name,
                            OTACurrentCommand = OTACommand.STOP,
                            )
                        }
                    }
                }

                OTACommand.ERASE -> {
                    Log.d(AppInfoService.applicationId, "[HLS_OTA] ERASE response received")
                    Log.d(AppInfoService.applicationId, "[HLS_OTA] response data: ${byteArrayToHexString(otaData)}")
                    if(viewModel.OTACommandUtilService.parseEraseResponse(otaData)){
                        // The next step runs on the IO dispatcher inside the view model's scope,
                        // and its Job is kept in OTAJob.
                        viewModel.OTAJob = viewModel.viewModelScope.launch(Dispatchers.IO, block = OtaEraseJob(viewModel))
                    }else{
                        // A rejected erase sets the error text before stopOTALoading is called,
                        // and no further step is launched.
                        viewModel._sharedUiState.update{ currentValue-> currentValue.copy(
                           OTAErrorMessage = "Erase failed"
                        ) }
                        viewModel.stopOTALoading();
                    }
                }

                OTACommand.VERIFY  -> {
                    Log.d(AppInfoService.applicationId, "[HLS_OTA] VERIFY response received")
                    Log.d(AppInfoService.applicationId, "[HLS_OTA] response data: ${byteArrayToHexString(otaData)}")
                    if(viewModel.OTACommandUtilService.parseVerifyResponse(otaData)){
                        // As with erase, an accepted response launches the next step in the view
                        // model's scope and keeps its Job in OTAJob.
                        viewModel.OTAJob = viewModel.viewModelScope.launch(Dispatchers.IO, block = OtaVerifyJob(viewModel))

                    }else{
                        // A rejected verify sets its error text and stops loading without
                        // launching OTAProgramStep3.
                        viewModel._sharedUiState.update{ currentValue-> currentValue.copy(
                            OTAErrorMessage = "Verify failed",
                        ) }
                        viewModel.stopOTALoading();
                    }

                }
                else -> {
                    // Covers STOP and every other command: the bytes are only logged, and the OTA
                    // data has already been removed above.
                    Log.d(AppInfoService.applicationId, "[HLS_OTA] Unknown OTA response received: ${viewModel.sharedUiState.value.OTACurrentCommand.name} -> ${byteArrayToHexString(otaData)}")
                }
            }
        }

        // Each characteristic is only re-parsed when its content hash changes
        val hwData = map[SensorsCharacteristicsUuidService.SENSOR_HARDWARE_REVISION.uuid]
        if(hwData!=null){
            // The stored hash is replaced before the state update, so a later emission carrying an
            // array with the same hashCode skips parsing.
            if(viewModel.sensorSoftwareRevisionHash!=hwData.hashCode()){
                viewModel.sensorSoftwareRevisionHash = hwData.hashCode()
                viewModel._sharedUiState.update { currentValue->
                    currentValue.copy(sensorHwValue = viewModel.getHw(hwData))
                }
            }
        }

        val fwData = map[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid]
        if(fwData!=null){
            if(viewModel.sensorFirmwareRevisionHash!=fwData.hashCode()){
                viewModel.sensorFirmwareRevisionHash = fwData.hashCode()
                viewModel._sharedUiState.update { currentValue->
                    currentValue.copy(sensorFwValue = viewModel.getFw(fwData))
                }
            }
        }



        val hlsData = map[SensorsCharacteristicsUuidService.HLS_DATA.uuid]
        if(hlsData!=null){
            if(viewModel.dataHash!=hlsData.hashCode()){
                viewModel.dataHash = hlsData.hashCode();
                // The fuel value is parsed once and reused for the percent, the gauge height and
                // the UI state.
                val fuelValue = viewModel.getDataFuelValue(hlsData);
                val fuelPercent = viewModel.calcFuelPercent(fuelValue);


                // Level limits are read from the state as it stands, not from currentValue.
                // Settings are parsed only further down, so a settings change in this same map
                // affects the gauge height only on a later data change. Example: with
                // maxLevelValue 800, a fuel value of 950 passes 800 into mapValue.
                viewModel._sharedUiState.update { currentValue->
                    currentValue.copy(
                        isDataReceived = true,
                        fuelValue = fuelValue,
                        fuelPercentValue = fuelPercent,
                        // Fuel value capped at the max level, mapped onto the 0..262 gauge range
                        fuelValueHeight = UtilsService.mapValue(if (fuelValue>viewModel.sharedUiState.value.maxLevelValue) viewModel.sharedUiState.value.maxLevelValue.toDouble() else fuelValue.toDouble(),viewModel.sharedUiState.value.minLevelValue.toDouble(), viewModel.sharedUiState.value.maxLevelValue.toDouble(), 0.0,262.0),
                        termValue = viewModel.getDataTermValue(hlsData),
                        termIcon = UtilsService.getTermIconByValue(viewModel.getDataTermValue(hlsData)),
                    )
                }

            }
        }


        val settingsV2Data = map[SensorsCharacteristicsUuidService.HLS_SETTINGS_V2.uuid]
        if(settingsV2Data!=null) {
            // Only advertising power and interval come from this block; isSettingsV2Received plays
            // no part in the analytics condition below.
            if(viewModel.settingsV2Hash!=settingsV2Data.hashCode()) {
                viewModel.settingsV2Hash = settingsV2Data.hashCode()
                viewModel._sharedUiState.update { currentValue ->
                    currentValue.copy(
                        isSettingsV2Received = true,
                        advPowerValue = viewModel.getSettingsV2AdvPowerValue(settingsV2Data),
                        advIntervalValue = viewModel.getSettingsV2AdvIntervalValue(settingsV2Data),
                    )
                }
            }
        }





        val settingsData = map[SensorsCharacteristicsUuidService.HLS_SETTINGS.uuid]
        if(settingsData!=null) {
            // The min and max levels parsed here are the bounds used by the gauge height and by
            // the status check at the end of emit.
            if(viewModel.settingsHash!=settingsData.hashCode()){
                viewModel.settingsHash = settingsData.hashCode();
                viewModel._sharedUiState.update { currentValue ->
                    currentValue.copy(
                        isSettingsReceived = true,
                        netAddressValue = viewModel.getSettingsNetAddressValue(settingsData),
                        protocolValue = viewModel.getSettingsOpenFlagValue(settingsData),
                        rs485ModeValue = viewModel.getSettingsRs485ModeValue(settingsData),
                        freqModeValue = viewModel.getSettingsFreqModeValue(settingsData),
                        minCounterValue = viewModel.getSettingsMinCounterValue(settingsData),
                        maxCounterValue = viewModel.getSettingsMaxCounterValue(settingsData),
                        maxLevelValue = viewModel.getSettingsMaxLevelValue(settingsData),
                        minLevelValue = viewModel.getSettingsMinLevelValue(settingsData),
                        periodsValue = viewModel.getSettingsPeriodsValue(settingsData),
                        levelFilterValue = viewModel.getSettingsLevelFiltrationValue(settingsData),
                    )
                }
            }
        }





        val sensorBatteryInformationServiceData = map[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid]
        if(sensorBatteryInformationServiceData!=null) {
            // Unlike the other blocks, the battery characteristic is removed through the
            // connection every time it appears.
            viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid)
            // Only the first byte is hashed and read. The signed byte is widened as unsigned
            // before dividing by ten: a byte of -56 (0xC8) becomes 200 and gives 20.0.
            if(viewModel.sensorBatteryInformationServiceHash!=sensorBatteryInformationServiceData[0].hashCode()) {
                viewModel.sensorBatteryInformationServiceHash = sensorBatteryInformationServiceData[0].hashCode();
                viewModel._sharedUiState.update { currentValue ->
                    currentValue.copy(sensorBatValue = sensorBatteryInformationServiceData[0].toInt().toUByte().toInt() / 10.0)
                }
            }
        }



        val infoData = map[SensorsCharacteristicsUuidService.HLS_INFO.uuid]
        if(infoData!=null) {
            if(viewModel.infoHash!=infoData.hashCode()) {
                viewModel.infoHash = infoData.hashCode();
                // Without a battery service characteristic the battery level comes from the info block
                if(viewModel.bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid) == false){
                    viewModel._sharedUiState.update { currentValue ->
                        currentValue.copy(sensorBatValue = viewModel.getInfoBatValue(infoData))
                    }
                }
                // Marking info as received here is one of the three flags that the analytics
                // condition waits for.
                viewModel._sharedUiState.update { currentValue ->
                    currentValue.copy(
                        isInfoReceived = true,
                        counterValue = viewModel.getInfoCounterValue(infoData),
                        errorValue = viewModel.getInfoErrorValue(infoData),
                        workTime = viewModel.getInfoWorkTimeValue(infoData),
                        authsCount = viewModel.getInfoAuthsValue(infoData),
                        connectionsCount = viewModel.getInfoConnectionsValue(infoData),
                        restartsCount = viewModel.getInfoRestartsValue(infoData),
                    )
                }
            }
        }




        // Runs on every emission, even one that changed nothing. With errorValue 0, fuel 500 and
        // max 800, calibration is checked, and stabilization is checked only when no calibration
        // is needed. With errorValue 3, or fuel 900, the sensor error status is set instead.
        if(viewModel.sharedUiState.value.errorValue<=0&&viewModel.sharedUiState.value.fuelValue<=viewModel.sharedUiState.value.maxLevelValue){
            viewModel.checkCalibrationStatus()
            if(!viewModel.sharedUiState.value.isCalibrationNeed)
                viewModel.checkStabilizationStatus()
        }else{
            viewModel.setStatusSensorError()
        }

        // Analytics are sent once, after info, settings and data have all been received
        if(!viewModel.isAnalyticsDataSent && viewModel.sharedUiState.value.isInfoReceived == true && viewModel.sharedUiState.value.isSettingsReceived == true && viewModel.sharedUiState.value.isDataReceived == true){
            // The flag is set before launching, so later emissions cannot start a second job even
            // while the first is still running.
            viewModel.isAnalyticsDataSent = true
            // The job runs in a new CoroutineScope on IO rather than in viewModelScope, so
            // clearing the view model does not cancel it.
            CoroutineScope(Dispatchers.IO).launch (block = OtaAnalyticsJob(viewModel))
        }
    }
}

// An accepted erase goes on to programming and verifying
private fun OtaEraseJob(viewModel: HlsSharedViewModel): suspend CoroutineScope.() -> Unit = {
    viewModel.OTAProgramStep2()
}

// An accepted verify ends the transfer
private fun OtaVerifyJob(viewModel: HlsSharedViewModel): suspend CoroutineScope.() -> Unit = {
    viewModel.OTAProgramStep3()
}

/**
 * Builds the launch block used by emit; sendHlsStatistics runs only when that block is launched,
 * which happens at most once per view model.
 */
private fun OtaAnalyticsJob(viewModel: HlsSharedViewModel): suspend CoroutineScope.() -> Unit = {
    sendHlsStatistics(viewModel)
}

/*
 * Turns each snapshot of characteristic payloads, keyed by UUID, into updates of the shared view
 * model's UI state. An OTA payload is read according to the OTA command currently held in the UI
 * state. A successful verify or erase hands the next step to a coroutine kept on the model's
 * OTAJob. Every other characteristic is decoded only when its payload hash differs from the one
 * the model last stored. Once info, settings and data have all been received, an analytics step
 * starts a single time per model.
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

internal class BtsCharacteristicDataCollector(
    private val model: BtsSharedViewModel,
) : FlowCollector<Map<UUID, ByteArray>> {
    /**
     * The characteristic blocks run one after another in a fixed order, and a key missing from the
     * map just skips its block, so a snapshot carrying only some characteristics updates only
     * those fields.
     */
    override suspend fun emit(value: Map<UUID, ByteArray>) {
        val otaData = value[SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid]
        if (otaData != null) {
            // removeCharacteristicData is called for the OTA UUID before parsing, whatever the
            // current command is, including the unknown-command branch.
            model.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid)

            // The branch is picked from the command stored in the UI state when the reply is
            // handled, not from the payload, so changing that field before a reply arrives changes
            // how the reply is read.
            when (model.sharedUiState.value.OTACurrentCommand) {
                OTACommand.INFORMATION -> {
                    Log.d(AppInfoService.applicationId, "[BTS_OTA] INFORMATION response received")
                    val imageInfo = model.OTACommandUtilService.parseImageFromResponse(otaData)
                    // A null parse result leaves the stored image info and the current command
                    // unchanged; on success the command moves to STOP and the chip type name is
                    // shown.
                    if (imageInfo != null) {
                        model.OTACurrentImageInfo = imageInfo
                        model._sharedUiState.update { prevState ->
                            prevState.copy(
                                OTAChipType = imageInfo.chipType.name,
                                OTACurrentCommand = OTACommand.STOP,
                            )
                        }
                    }
                }
                OTACommand.VERIFY -> {
                    Log.d(AppInfoService.applicationId, "[BTS_OTA] VERIFY response received")
                    Log.d(AppInfoService.applicationId, "[BTS_OTA] response data: ${byteArrayToHexString(otaData)}")
                    val success = model.OTACommandUtilService.parseVerifyResponse(otaData)
                    if (success) {
                        // The follow-up runs on the IO dispatcher inside viewModelScope, so it is
                        // cancelled when the view model is cleared, and its Job replaces whatever
                        // was stored in model.OTAJob.
                        model.OTAJob = model.viewModelScope.launch(Dispatchers.IO) {
                            onVerifySucceeded(model)
                        }
                    } else {
                        // On failure the error text is set first and stopOTALoading is called
                        // afterwards; no job is launched.
                        model._sharedUiState.update { prevState ->
                            prevState.copy(OTAErrorMessage = "Verify failed")
                        }
                        model.stopOTALoading()
                    }
                }
                OTACommand.ERASE -> {
                    Log.d(AppInfoService.applicationId, "[BTS_OTA] ERASE response received")
                    Log.d(AppInfoService.applicationId, "[BTS_OTA] response data: ${byteArrayToHexString(otaData)}")
                    val success = model.OTACommandUtilService.parseEraseResponse(otaData)
                    if (success) {
                        model.OTAJob = model.viewModelScope.launch(Dispatchers.IO) {
                            onEraseSucceeded(model)
                        }
                    } else {
                        model._sharedUiState.update { prevState ->
                            prevState.copy(OTAErrorMessage = "Erase failed")
                        }
                        model.stopOTALoading()
                    }
                }
                else -> Unit.also {
                    // Any other command, STOP included, only logs the command name and the payload
                    // as hex.
                    Log.d(AppInfoService.applicationId, "[BTS_OTA] Unknown OTA response received: ${model.sharedUiState.value.OTACurrentCommand.name} -> ${byteArrayToHexString(otaData)}")
                }
            }
        }

        val firmwareRevision = value[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid]
        if (firmwareRevision != null) {
            // Each block below follows the same rule: work happens only when the payload's
            // hashCode differs from the hash the model kept from the last update, and the hash is
            // overwritten before the state is touched.
            if (model.sensorFirmwareRevisionHash != firmwareRevision.hashCode()) {
                model.sensorFirmwareRevisionHash = firmwareRevision.hashCode()
                model._sharedUiState.update { prevState ->
                    prevState.copy(
                        sensorFwValue = model.getFw(firmwareRevision),
                    )
                }
            }
        }

        val data = value[SensorsCharacteristicsUuidService.BTS_DATA.uuid]
        if (data != null) {
            if (model.dataHash != data.hashCode()) {
                model.dataHash = data.hashCode()
                // The raw temperature is divided by 128.0 before it reaches the indicator, so a
                // raw value of 3200 gives 25.0; the indicator is set before isDataReceived becomes
                // true.
                model.setTermIndicatorValue(model.getDataTempValue(data) / 128.0)
                model._sharedUiState.update { prevState ->
                    val wire = model.getDataWireValue(data)
                    prevState.copy(
                        sensorWireState = wire,
                        isDataReceived = true,
                    )
                }
            }
        }

        val settingsV2 = value[SensorsCharacteristicsUuidService.BTS_SETTINGS_V2.uuid]
        if (settingsV2 != null) {
            // The V2 settings block keeps its own hash, so it is compared only against the last
            // V2 payload; the legacy block uses settingsHash.
            if (model.settingsV2Hash != settingsV2.hashCode()) {
                model.settingsV2Hash = settingsV2.hashCode()
                model._sharedUiState.update { prevState ->
                    prevState.copy(
                        advPowerValue = model.getSettingsV2AdvPowerValue(settingsV2),
                        advIntervalValue = model.getSettingsV2AdvIntervalValue(settingsV2),
                        advProtocolValue = model.getSettingsV2AdvProtocolValue(settingsV2),
                        iBeaconMajorGroup = model.getIBeaconMajorGroupValue(settingsV2),
                        iBeaconMinorGroup = model.getIBeaconMinorGroupValue(settingsV2),
                        iBeaconUuid = model.getIBeaconUuidValue(settingsV2),
                    )
                }
            }
        }

        val settings = value[SensorsCharacteristicsUuidService.BTS_SETTINGS.uuid]
        if (settings != null) {
            // Only this legacy block sets isSettingsReceived, so a sensor that sends only the V2
            // block never meets the analytics condition below.
            if (model.settingsHash != settings.hashCode()) {
                model.settingsHash = settings.hashCode()
                model._sharedUiState.update { prevState ->
                    val open = model.getSettingsOpenFlagValue(settings)
                    prevState.copy(
                        protocolValue = open,
                        isSettingsReceived = true,
                    )
                }
            }
        }

        val battery = value[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid]
        if (battery != null) {
            if (model.sensorBatteryInformationServiceHash != battery.hashCode()) {
                model.sensorBatteryInformationServiceHash = battery.hashCode()

                // The first byte is read as a signed Kotlin Byte, so values 0 to 127 keep their
                // value while higher bytes become negative; the payload must hold at least one
                // byte.
                val newBattery = battery[0].toInt()
                model._sharedUiState.update { prevState ->
                    prevState.copy(
                        sensorBatPercentValue = newBattery,
                        sensorBatIcon = UtilsService.getBatIconByValue(newBattery),
                    )
                }
            }
        }

        val info = value[SensorsCharacteristicsUuidService.BTS_INFO.uuid]
        if (info != null) {
            if (model.infoHash != info.hashCode()) {
                model.infoHash = info.hashCode()

                val battery = model.getInfoBatValue(info)
                val newBatteryPercentage = UtilsService.getBatPercentByValue(battery)

                // The percentage from the info block is written only when the connection reports
                // that the dedicated battery characteristic does not exist; a null connection
                // gives null, which is not false, so nothing is written then.
                if (model.bleDeviceConnection?.isCharacteristicExist(SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid) == false) {
                    model._sharedUiState.update { prevState ->
                        prevState.copy(
                            sensorBatPercentValue = newBatteryPercentage,
                            sensorBatIcon = UtilsService.getBatIconByValue(newBatteryPercentage),
                        )
                    }
                }

                // The raw battery value, not the percentage, goes into sensorBatValue along with
                // the counters from the same payload, and isInfoReceived is set here whatever the
                // branch above did.
                model._sharedUiState.update { prevState ->
                    val termType = model.getInfoTermTypeValue(info)

                    val authenticates = model.getInfoAuthsValue(info)
                    val connections = model.getInfoConnectionsValue(info)
                    val restarts = model.getInfoRestartsValue(info)
                    val counter = model.getInfoCounterValue(info)
                    val error = model.getErrorValue(info)
                    val workTime = model.getInfoWorkTimeValue(info)

                    prevState.copy(
                        sensorBatValue = battery,
                        isInfoReceived = true,
                        termType = termType,
                        authsCount = authenticates,
                        connectionsCount = connections,
                        restartsCount = restarts,
                        counterValue = counter,
                        errorValue = error,
                        workTime = workTime,
                    )
                }
            }
        }

        // The true == comparisons treat a null flag as not received.
        if (
            !model.isAnalyticsDataSent &&
            true == model.sharedUiState.value.isInfoReceived &&
            true == model.sharedUiState.value.isSettingsReceived &&
            true == model.sharedUiState.value.isDataReceived
        ) {
            // The flag is set before launching, so a later emission that also meets the condition
            // does not start a second analytics run.
            model.isAnalyticsDataSent = true
            // A new CoroutineScope is used instead of viewModelScope, so this work is not
            // cancelled when the view model is cleared.
            CoroutineScope(Dispatchers.IO).launch {
                onAnalyticsReady(model)
            }
        }
    }
}

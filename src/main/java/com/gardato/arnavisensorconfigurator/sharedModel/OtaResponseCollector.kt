/*
 * Reacts to each snapshot of characteristic values from the BLE connection, keyed by UUID. An OTA
 * response is read according to the command recorded in the shared UI state. Depending on that
 * command it either stores image info, reports an error, or launches the next programming step on
 * the IO dispatcher. Firmware revision, data, settings and info values update the UI state only
 * when their array hash differs from the one stored on the view model, and data, settings and info
 * each set a received flag. Once info, settings and data are all flagged, statistics are sent a
 * single time.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.service.AppInfoService.applicationId
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService.BRS_DATA
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService.BRS_INFO
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService.BRS_SETTINGS
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION
import com.gardato.arnavisensorconfigurator.service.byteArrayToHexString
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class OtaResponseCollector(private val viewModel: BrsSharedViewModel) :
    FlowCollector<Map<UUID, ByteArray?>> {
    override suspend fun emit(values: Map<UUID, ByteArray?>) {
        // Each characteristic in the map is handled on its own, because a snapshot may carry any
        // subset and missing or null entries are skipped.
        val incomingCharacteristic: ByteArray? = values[OTA_CHARACTERISTIC.uuid]
        if (incomingCharacteristic != null) {
            // The stored OTA value is removed as soon as it is seen, before it is parsed, whatever
            // the branch below then decides.
            viewModel.bleDeviceConnection?.removeCharacteristicData(
                OTA_CHARACTERISTIC.uuid
            )
            val currentOtaCommand =
                viewModel.sharedUiState.value.OTACurrentCommand

            // The bytes carry no command of their own here, so their meaning comes from
            // OTACurrentCommand; for example, bytes arriving while ERASE is current go to
            // parseEraseResponse.
            when (currentOtaCommand) {
                OTACommand.INFORMATION -> {
                    Log.d(
                        applicationId,
                        "[BRS_OTA] INFORMATION response received"
                    )
                    val imageInfo = viewModel.OTACommandUtilService.parseImageFromResponse(incomingCharacteristic)
                    // A null parse result leaves OTACurrentCommand unchanged; on success the
                    // command moves to STOP and the chip type name is published.
                    if (imageInfo != null) {
                         viewModel.OTACurrentImageInfo = imageInfo
                        viewModel._sharedUiState.update {
                            it.copy(
                                OTAChipType = imageInfo.chipType.name,
                                OTACurrentCommand = OTACommand.STOP
                            )
                        }
                    }
                }

                OTACommand.ERASE -> {
                    Log.d(
                        applicationId,
                        "[BRS_OTA] ERASE response received"
                    )
                    Log.d(
                        applicationId,
                        "[BRS_OTA] response data: ${byteArrayToHexString(incomingCharacteristic)}" )
                        // A failed erase ends the OTA flow with an error message, while a
                        // successful one starts step 2 in a new IO job kept in OTAJob.
                        if (!viewModel.OTACommandUtilService.parseEraseResponse(
                            incomingCharacteristic
                        )
                    ) {
                        viewModel._sharedUiState.update { it.copy(OTAErrorMessage = "Erase failed") }
                        viewModel.stopOTALoading()
                    } else {
                        viewModel.OTAJob =
                            viewModel.viewModelScope.launch(Dispatchers.IO) {
                                 runOtaProgramStep2(viewModel)
                            }
                    }
                }

                OTACommand.VERIFY -> {
                    Log.d(
                        applicationId,
                        "[BRS_OTA] VERIFY response received"
                    )
                    Log.d(
                        applicationId,
                        "[BRS_OTA] response data: ${byteArrayToHexString(incomingCharacteristic)}"
                    )
                    // Verify follows the erase pattern: a failure stops loading with an error, and
                    // a success hands off to step 3.
                    if (!viewModel.OTACommandUtilService.parseVerifyResponse(incomingCharacteristic)) {
                        viewModel._sharedUiState.update { it.copy(OTAErrorMessage = "Verify failed") }
                        viewModel.stopOTALoading()
                    } else {
                        viewModel.OTAJob =
                            viewModel.viewModelScope.launch(Dispatchers.IO) {
                                runOtaProgramStep3(viewModel)
                            }
                    }
                }

                else -> {
                    // Any other command, STOP included, only logs the command name and hex bytes
                    // and leaves the state untouched.
                    Log.d(
                        applicationId,
                        "[BRS_OTA] Unknown OTA response received: ${viewModel.sharedUiState.value.OTACurrentCommand.name} -> ${byteArrayToHexString(incomingCharacteristic)}"
                    )
                }
            }
        }

        val incomingResponseDeviceInformationCharacteristic: ByteArray? =
            values[SENSOR_FIRMWARE_REVISION.uuid]
        if (incomingResponseDeviceInformationCharacteristic != null) {
            // ByteArray.hashCode is identity-based on the JVM, so this check tells array instances
            // apart: a new array with the same bytes counts as changed, and the same instance seen
            // again is skipped.
            if (viewModel.sensorFirmwareRevisionHash != incomingResponseDeviceInformationCharacteristic.hashCode()) {
                viewModel.sensorFirmwareRevisionHash =
                    incomingResponseDeviceInformationCharacteristic.hashCode()

                viewModel._sharedUiState.update {
                    it.copy(sensorFwValue = viewModel.getFw(
                            incomingResponseDeviceInformationCharacteristic
                        )
                    )
                }
            }
        }

        val incomingResponseBrsDataCharacteristic: ByteArray? = values[BRS_DATA.uuid]
        if (incomingResponseBrsDataCharacteristic != null) {
            // Battery value and relay state are both decoded from the same data array in one
            // update, together with isDataReceived.
            if (viewModel.dataHash != incomingResponseBrsDataCharacteristic.hashCode()) {
                viewModel.dataHash = incomingResponseBrsDataCharacteristic.hashCode()
                viewModel._sharedUiState.update {
                    it.copy(
                        isDataReceived = true,
                        sensorBatValue = viewModel.getDataBatValue(
                            incomingResponseBrsDataCharacteristic
                        ),
                        relayState = viewModel.getDataRelayState(
                            incomingResponseBrsDataCharacteristic
                        )
                    )
                }
            }
        }

        val incomingResponseBrsSettingsCharacteristic: ByteArray? = values[BRS_SETTINGS.uuid]
        if (incomingResponseBrsSettingsCharacteristic != null) {
            if (viewModel.settingsHash != incomingResponseBrsSettingsCharacteristic.hashCode()) {
                viewModel.settingsHash = incomingResponseBrsSettingsCharacteristic.hashCode()

                // Only the open-flag value is decoded from the settings array, and
                // isSettingsReceived is one of the three flags the analytics check below needs.
                viewModel._sharedUiState.update {
                    it.copy(
                        isSettingsReceived = true,
                        protocolValue = viewModel.getSettingsOpenFlagValue(
                            incomingResponseBrsSettingsCharacteristic
                        )
                    )
                }
            }
        }

        val incomingResponseBrsInfoCharacteristic: ByteArray? = values[BRS_INFO.uuid]
        if (incomingResponseBrsInfoCharacteristic != null) {
            if (viewModel.infoHash != incomingResponseBrsInfoCharacteristic.hashCode()) {
                viewModel.infoHash = incomingResponseBrsInfoCharacteristic.hashCode()

                // All four counters come from the same info array and are published together in
                // one update.
                viewModel._sharedUiState.update {
                    it.copy(
                        isInfoReceived = true,
                        authsCount = viewModel.getInfoAuthsValue(
                            incomingResponseBrsInfoCharacteristic
                        ),
                        connectionsCount = viewModel.getInfoConnectionsValue(
                            incomingResponseBrsInfoCharacteristic
                        ),
                        restartsCount = viewModel.getInfoRestartsValue(
                            incomingResponseBrsInfoCharacteristic
                        ),
                        workTime = viewModel.getInfoWorkTimeValue(
                            incomingResponseBrsInfoCharacteristic
                        )
                    )
                }
            }
        }
        // Analytics are sent once, after info, settings and data have all been received
        if (!viewModel.isAnalyticsDataSent && viewModel.sharedUiState.value.isInfoReceived == true && viewModel.sharedUiState.value.isSettingsReceived == true && viewModel.sharedUiState.value.isDataReceived == true) {
            // The flag is set before launching, so emissions that arrive while statistics are
            // still being sent do not start a second send.
            viewModel.isAnalyticsDataSent = true
            // The send runs in a fresh CoroutineScope rather than viewModelScope, so clearing the
            // view model does not cancel it.
            CoroutineScope(Dispatchers.IO).launch {
                sendBrsStatistics(viewModel)
            }
        }
    }
}

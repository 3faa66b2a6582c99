/*
 * Turns characteristic write results into shared UI state changes. Each emitted status is routed
 * by its UUID. A password write sets both confirmation flags. Settings and command writes record
 * the outcome, reset both settings-received flags and, on success, remove the stored data of both
 * settings characteristics from the connection. After every status that carries a UUID, the
 * connection's write status is cleared.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceCharacteristicWriteStatus
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class StatusCollector(private val viewModel: HlsSharedViewModel) : FlowCollector<BleDeviceCharacteristicWriteStatus> {
    override suspend fun emit(status: BleDeviceCharacteristicWriteStatus) {
        // A status with no UUID is ignored entirely, including the clearing step at the end.
        status.uuid?.let { uuid ->
            when(uuid){
                SensorsCharacteristicsUuidService.HLS_PASSWORD.uuid -> {
                    viewModel._sharedUiState.update { currentState ->
                        currentState.copy(
                            isPasswordConfirmed = status.status,
                            passwordConfirmedPopupStatus = status.status
                        )
                    }
                }
                SensorsCharacteristicsUuidService.HLS_SETTINGS.uuid -> {
                    // Only an explicit true removes the stored data; any other value leaves it in
                    // place.
                    if(true == status.status) {
                        viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.HLS_SETTINGS.uuid)
                        viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.HLS_SETTINGS_V2.uuid)
                    }
                    // Both received flags become false whatever the outcome of the write.
                    viewModel._sharedUiState.update { currentState ->
                        currentState.copy(
                            isSettingsUpdated = status.status,
                            isSettingsReceived = false,
                            isSettingsV2Received = false
                        )
                    }
                }
                // Command writes follow the same removal and reset pattern as settings writes,
                // recording the outcome in isCommandSent instead.
                SensorsCharacteristicsUuidService.HLS_COMNMAND.uuid -> {
                    if(true == status.status) {
                        viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.HLS_SETTINGS.uuid)
                        viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.HLS_SETTINGS_V2.uuid)
                    }
                    viewModel._sharedUiState.update { currentState ->
                        currentState.copy(
                            isCommandSent = status.status,
                            isSettingsReceived = false,
                            isSettingsV2Received = false
                        )
                    }
                }
            }
            // Runs for every status with a UUID, whether or not the UUID matched a branch above.
            viewModel.bleDeviceConnection?.clearCharacteristicWriteStatus()
        }
    }
}

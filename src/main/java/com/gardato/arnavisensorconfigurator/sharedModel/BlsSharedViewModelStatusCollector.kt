/*
 * Turns each BLE characteristic write result into changes to the view model's shared UI state. A
 * status with a uuid is matched against the password, settings and command characteristics, and
 * each match copies the status into its own flag. Settings and command writes also clear both
 * received-settings flags, and on success they drop the cached data for both settings
 * characteristics. Every status that carries a uuid ends by clearing the connection's write
 * status.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceCharacteristicWriteStatus
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BlsSharedViewModelStatusCollector(
    private val viewModel: BlsSharedViewModel
) : FlowCollector<BleDeviceCharacteristicWriteStatus> {
    override suspend fun emit(value: BleDeviceCharacteristicWriteStatus) {
        // A status with a null uuid is ignored entirely, including the final reset.
        if (value.uuid != null) {
            // A uuid matching none of the branches changes no state, but it still reaches the
            // reset below.
            when (value.uuid) {
                SensorsCharacteristicsUuidService.BLS_PASSWORD.uuid -> {
                    // One status value drives both the confirmed flag and the popup status.
                    viewModel._sharedUiState.update { currentState ->
                        currentState.copy(
                            isPasswordConfirmed = value.status,
                            passwordConfirmedPopupStatus = value.status
                        )
                    }
                }

                SensorsCharacteristicsUuidService.BLS_SETTINGS.uuid -> {
                    // Cached data is removed only when the status is true. A false or null status
                    // keeps the cache, yet the received flags below are still cleared.
                    if (value.status == true) {
                        viewModel.bleDeviceConnection?.removeCharacteristicData(
                            SensorsCharacteristicsUuidService.BLS_SETTINGS.uuid
                        )
                        viewModel.bleDeviceConnection?.removeCharacteristicData(
                            SensorsCharacteristicsUuidService.BLS_SETTINGS_V2.uuid
                        )
                    }
                    // The received flags are set to false so that settings count as received again
                    // only after a new read.
                    viewModel._sharedUiState.update { currentState ->
                        currentState.copy(
                            isSettingsUpdated = value.status,
                            isSettingsReceived = false,
                            isSettingsV2Received = false
                        )
                    }
                }

                SensorsCharacteristicsUuidService.BLS_COMNMAND.uuid -> {
                    if (value.status == true) {
                        viewModel.bleDeviceConnection?.removeCharacteristicData(
                            SensorsCharacteristicsUuidService.BLS_SETTINGS.uuid
                        )
                        viewModel.bleDeviceConnection?.removeCharacteristicData(
                            SensorsCharacteristicsUuidService.BLS_SETTINGS_V2.uuid
                        )
                    }
                    viewModel._sharedUiState.update { currentState ->
                        currentState.copy(
                            isCommandSent = value.status,
                            isSettingsReceived = false,
                            isSettingsV2Received = false
                        )
                    }
                }
            }

            // Reset the characteristic write status
            viewModel.bleDeviceConnection?.clearCharacteristicWriteStatus()
        }
    }
}

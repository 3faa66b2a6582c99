/*
 * Copies the results of writes to the BMS password, settings and command characteristics into the
 * shared UI state. Successful settings and command writes first remove stored settings data from
 * the connection. After any status that carries a UUID, the connection's write status is cleared.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceCharacteristicWriteStatus
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BmsCollectDataWriteStatusCollector(
    private val viewModel: BmsSharedViewModel
) : FlowCollector<BleDeviceCharacteristicWriteStatus> {

    override suspend fun emit(value: BleDeviceCharacteristicWriteStatus) {
        // A status without a UUID is ignored completely, including the clearing step at the end.
        if (value.uuid != null) {
            when (value.uuid) {
                SensorsCharacteristicsUuidService.BMS_PASSWORD.uuid -> {
                    // A password counts as accepted exactly when its write succeeded, so a failed
                    // write also sets isPasswordConfirmed to that failed status.
                    viewModel._sharedUiState.update {
                        it.copy(
                            passwordConfirmedPopupStatus = value.status,
                            isPasswordConfirmed = value.status
                        )
                    }
                }

                SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid -> {
                    // Only an exact true counts as success, and then both the older and V2
                    // settings entries are removed from the connection's data; isSettingsUpdated
                    // receives the status in every case.
                    if (true == value.status) {
                        viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid)
                        viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BMS_SETTINGS_V2.uuid)
                    }
                    viewModel._sharedUiState.update {
                        it.copy(
                            isSettingsUpdated = value.status
                        )
                    }
                }

                SensorsCharacteristicsUuidService.BMS_COMNMAND.uuid -> {
                    // A successful command removes only the older settings entry and leaves the V2
                    // entry in place.
                    if (true == value.status) {
                        viewModel.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BMS_SETTINGS.uuid)
                    }
                    viewModel._sharedUiState.update {
                        it.copy(
                            isCommandSent = value.status
                        )
                    }
                }
            }
            // Runs for every UUID, including ones that no branch above matches.
            viewModel.bleDeviceConnection?.clearCharacteristicWriteStatus()
        }
    }
}

/*
 * Turns BLE characteristic write statuses into UI state updates on the shared view model, chosen
 * by the UUID of the written characteristic. Password, settings and command writes each set their
 * own status field. Once a status with a UUID has been handled, the connection's write status is
 * cleared; statuses without a UUID are ignored.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceCharacteristicWriteStatus
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService.BRS_COMNMAND
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService.BRS_PASSWORD
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService.BRS_SETTINGS
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BrsWriteStatusCollector(private val viewModel: BrsSharedViewModel) :
    FlowCollector<BleDeviceCharacteristicWriteStatus> {
    override suspend fun emit(value: BleDeviceCharacteristicWriteStatus) {
        if (value.uuid != null) {
            when (value.uuid) {
                BRS_PASSWORD.uuid -> {
                    viewModel._sharedUiState.update {
                        // One write status drives both isPasswordConfirmed and passwordConfirmedPopupStatus.
                        it.copy(
                            isPasswordConfirmed = value.status,
                            passwordConfirmedPopupStatus = value.status
                        )
                    }

                }

                BRS_SETTINGS.uuid -> {
                    // Comparing with true treats null and false alike, so the cached settings data
                    // is removed only after a successful write, while isSettingsUpdated still
                    // receives the raw status.
                    if (true == value.status) {
                        viewModel.bleDeviceConnection?.removeCharacteristicData(
                            BRS_SETTINGS.uuid
                        )
                    }
                    viewModel._sharedUiState.update { it.copy(isSettingsUpdated = value.status) }
                }

                BRS_COMNMAND.uuid -> {
                    viewModel._sharedUiState.update { it.copy(isCommandSent = value.status) }
                }
            }
            // This also runs for UUIDs that match no branch above.
            viewModel.bleDeviceConnection?.clearCharacteristicWriteStatus()
        }
    }
}

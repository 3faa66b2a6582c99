/*
 * Records each characteristic write result in the shared UI state, picking the field by the UUID
 * that was written. A successful settings write also calls removeCharacteristicData for both
 * settings characteristics. Every result that has a UUID ends by clearing the connection's write
 * status.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceCharacteristicWriteStatus
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BtsWriteStatusCollector(
    private val model: BtsSharedViewModel,
) : FlowCollector<BleDeviceCharacteristicWriteStatus> {
    override suspend fun emit(value: BleDeviceCharacteristicWriteStatus) {
        // A result with a null UUID changes nothing, and its write status is not cleared.
        if (value.uuid != null) {
            when (value.uuid) {
                SensorsCharacteristicsUuidService.BTS_PASSWORD.uuid -> {
                    model._sharedUiState.update { prevState ->
                        prevState.copy(
                            isPasswordConfirmed = value.status,
                            passwordConfirmedPopupStatus = value.status,
                        )
                    }
                }
                SensorsCharacteristicsUuidService.BTS_SETTINGS.uuid -> {
                    // Only a status of exactly true triggers the removal; any other status still
                    // reaches isSettingsUpdated but removes nothing.
                    if (true == value.status) {
                        model.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BTS_SETTINGS.uuid)
                        model.bleDeviceConnection?.removeCharacteristicData(SensorsCharacteristicsUuidService.BTS_SETTINGS_V2.uuid)
                    }
                    model._sharedUiState.update { prevState ->
                        prevState.copy(
                            isSettingsUpdated = value.status,
                        )
                    }
                }
                SensorsCharacteristicsUuidService.BTS_COMNMAND.uuid -> {
                    model._sharedUiState.update { prevState ->
                        prevState.copy(
                            isCommandSent = value.status,
                        )
                    }
                }
            }
            // This runs for every non-null UUID, including ones that match no branch.
            model.bleDeviceConnection?.clearCharacteristicWriteStatus()
        }
    }
}

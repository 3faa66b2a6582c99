/*
 * Reacts to write results from the connection: depending on which characteristic was written, the
 * status is copied into the shared UI state. After any write that carries a UUID, matched or not,
 * the connection's write status is cleared.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceCharacteristicWriteStatus
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class WriteStatusCollector(private val model: BgsSharedViewModel) :
    FlowCollector<BleDeviceCharacteristicWriteStatus> {
    override suspend fun emit(value: BleDeviceCharacteristicWriteStatus) {
        // A write with a null UUID changes nothing and leaves the connection's write status
        // uncleared.
        if (value.uuid != null) {
            when (value.uuid) {
                SensorsCharacteristicsUuidService.BGS_PASSWORD.uuid -> {
                    // The same status goes into both the confirmation flag and the popup flag.
                    model._sharedUiState.update {
                        it.copy(
                            isPasswordConfirmed = value.status,
                            passwordConfirmedPopupStatus = value.status
                        )
                    }
                }

                SensorsCharacteristicsUuidService.BGS_SETTINGS.uuid -> {
                    // Only a status that is exactly true clears the model's settings data, while
                    // isSettingsReceived is reset whatever the outcome.
                    if (true == value.status) {
                        model.clearSettingsData()
                    }
                    model._sharedUiState.update {
                        it.copy(isSettingsUpdated = value.status, isSettingsReceived = false)
                    }
                }

                // Command writes follow the same rule as settings writes.
                SensorsCharacteristicsUuidService.BGS_COMNMAND.uuid -> {
                    if (true == value.status) {
                        model.clearSettingsData()
                    }
                    model._sharedUiState.update {
                        it.copy(
                            isCommandSent = value.status,
                            isSettingsReceived = false
                        )
                    }
                }
            }
            model.bleDeviceConnection?.clearCharacteristicWriteStatus()
        }
    }
}

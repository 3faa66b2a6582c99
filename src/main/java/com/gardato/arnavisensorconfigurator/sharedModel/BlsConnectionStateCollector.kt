/*
 * Reacts to each connection flag by cancelling the running polling and OTA jobs, then setting the
 * state to CONNECTED or CONNECTING. On true, it subscribes to the sensor data characteristic
 * unless OTA firmware mode is on, and stores a new polling job in readDataJob. On false, it clears
 * the password confirmation and stops OTA loading.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import androidx.lifecycle.viewModelScope

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BlsConnectionStateCollector(private val model: BlsSharedViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Cancelling first means a repeated true does not leave an earlier polling job running
        // beside the new one.
        model.readDataJob?.cancel()
        model.OTAJob?.cancel()
        model._sharedUiState.update { currentState ->
            currentState.copy(
                connectionState = if (value) BleDeviceConnectionState.CONNECTED else BleDeviceConnectionState.CONNECTING
            )
        }
        if (value) {
            if (!model.sharedUiState.value.isOTAFirmwareMode) {
                model.bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.BLS_DATA.uuid)
            }
            // Poll RSSI and sensor data every 2 seconds while connected, except in OTA firmware mode
            model.readDataJob = model.viewModelScope.launch(Dispatchers.IO) {
                // value is fixed for this emit call, so only cancellation ends the loop.
                while (this.isActive && value) {
                    if (!model.sharedUiState.value.isOTAFirmwareMode) {
                        model.bleDeviceConnection?.readRemoteRssi()
                        model.readData()
                    }
                    delay(2 * 1000)
                }
            }
        } else {
            // On disconnect no polling job is started, the password confirmation is cleared and OTA
            // loading stops.
            model._sharedUiState.update { currentState ->
                currentState.copy(
                    isPasswordConfirmed = null,
                )
            }
            model.stopOTALoading()
        }
    }

}

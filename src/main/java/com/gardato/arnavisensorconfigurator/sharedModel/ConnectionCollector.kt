/*
 * Handles each connection flag by cancelling the model's read and OTA jobs, then setting
 * connectionState to CONNECTED on true or CONNECTING on false. On true, it subscribes to BMS_DATA
 * unless OTA firmware mode is on, and it launches a polling loop on Dispatchers.IO. On false, it
 * stops OTA loading.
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

internal class ConnectionCollector(
    private val model: BmsSharedViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Cancelling before relaunching leaves only one polling loop when true repeats.
        model.readDataJob?.cancel()
        model.OTAJob?.cancel()
        model._sharedUiState.update { current ->
            current.copy(
                connectionState = if (value) BleDeviceConnectionState.CONNECTED else BleDeviceConnectionState.CONNECTING
            )
        }
        if (value) {
            if (!model.sharedUiState.value.isOTAFirmwareMode) {
                model.bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.BMS_DATA.uuid)
            }
            model.readDataJob = model.viewModelScope.launch(Dispatchers.IO) {
                // value is always true inside this loop, so only cancellation ends it.
                while (isActive && value) {
                    if (!model.sharedUiState.value.isOTAFirmwareMode) {
                        model.bleDeviceConnection?.readRemoteRssi()
                        model.readData()
                    }
                    // Polls every 2000 ms, and while OTA mode is on it only sleeps.
                    delay(2000)
                }
            }
        } else {
            // On disconnect OTA loading is stopped.
            model.stopOTALoading()
        }
    }
}

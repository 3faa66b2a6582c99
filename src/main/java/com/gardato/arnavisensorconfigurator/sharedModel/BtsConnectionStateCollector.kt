package com.gardato.arnavisensorconfigurator.sharedModel

import androidx.lifecycle.viewModelScope

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class BtsConnectionStateCollector(private val viewModel: BtsSharedViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Cancel earlier polling and OTA jobs first, so a repeated or flipped connection value
        // never leaves two loops running.
        viewModel.readDataJob?.cancel()
        viewModel.OTAJob?.cancel()

        viewModel._sharedUiState.update { currentState ->
            currentState.copy(
                connectionState = if (value) BleDeviceConnectionState.CONNECTED
                else BleDeviceConnectionState.CONNECTING
            )
        }

        if (value) {
            if (!viewModel.sharedUiState.value.isOTAFirmwareMode) {
                viewModel.bleDeviceConnection?.subscribeCharacteristic(
                    SensorsCharacteristicsUuidService.BTS_DATA.uuid
                )
            }

            // Poll RSSI and sensor data every 2 seconds while connected
            viewModel.readDataJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                // value is fixed for this emission, so the loop stops only by cancellation, such
                // as the next emit.
                while (isActive && value) {
                    if (!viewModel.sharedUiState.value.isOTAFirmwareMode) {
                        viewModel.bleDeviceConnection?.readRemoteRssi()
                        viewModel.readData()
                    }

                    delay(2000)
                }
            }
        } else {
            // On disconnect, OTA loading stops.
            viewModel.stopOTALoading()
        }
    }
}

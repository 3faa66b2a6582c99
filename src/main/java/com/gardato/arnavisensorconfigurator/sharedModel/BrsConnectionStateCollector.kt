/*
 * Reacts to each connection-status emission by resetting background work. It cancels the polling
 * and OTA jobs and publishes CONNECTED or CONNECTING. It then either starts a new polling loop or,
 * on disconnect, resets the battery value and stops OTA loading.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class BrsConnectionStateCollector (private val viewModel: BrsSharedViewModel): FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Both jobs are cancelled on every emission, so a repeated true never leaves two polling
        // loops running at once.
        viewModel.readDataJob?.cancel()
        viewModel.OTAJob?.cancel()
        viewModel._sharedUiState.update { state ->
            state.copy(connectionState =
                if (value) BleDeviceConnectionState.CONNECTED
                else BleDeviceConnectionState.CONNECTING
            )
        }
        if (value) {

            // In OTA firmware mode the data characteristic is not subscribed
            if (!viewModel.sharedUiState.value.isOTAFirmwareMode)
                viewModel.bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.BRS_DATA.uuid)

            // The loop runs on the IO dispatcher in viewModelScope until the next emission cancels
            // readDataJob or the scope ends.
            viewModel.readDataJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                readDataWhileConnected(value, viewModel)
            }
        } else {
            // On disconnect the battery value is cleared to its default 0.0 and OTA loading is stopped.
            viewModel._sharedUiState.update { it.copy(sensorBatValue = 0.0) }
            viewModel.stopOTALoading()
        }
    }
}

/*
 * Reacts to each connected or disconnected Boolean. Every emit first cancels the model's running
 * read and OTA jobs, then sets connectionState to CONNECTED or CONNECTING. On disconnect it resets
 * the OTA progress and stops OTA loading without starting any polling. On connect it subscribes to
 * the data characteristic and starts a polling job, which it stores in readDataJob so the next
 * emit can cancel it.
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

internal class ConnectionStateCollector(
    private val model: BgsSharedViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        val connected = value

        // Cancelling first means that, after any sequence of emits, at most one polling loop from
        // this collector is running.
        model.readDataJob?.cancel()
        model.otaJob?.cancel()

        model._sharedUiState.update { ui ->
            ui.copy(
                connectionState = if (connected) BleDeviceConnectionState.CONNECTED
                else BleDeviceConnectionState.CONNECTING
            )
        }

        // On disconnect the progress is reset to "0" before OTA loading stops.
        if (!connected) {
            model._sharedUiState.update { ui -> ui.copy(OTAFirmwareLoadingProgress = "0") }
            model.stopOTALoading()
            return
        }

        if (!model.sharedUiState.value.isOTAFirmwareMode) {
            model.bleDeviceConnection?.subscribeCharacteristic(SensorsCharacteristicsUuidService.BGS_DATA.uuid)
        }

        // Poll RSSI and sensor data while connected, skipping reads in OTA firmware mode
        model.readDataJob = model.viewModelScope.launch(Dispatchers.IO) {
            // connected is a captured val that is true here, so only cancellation ends this loop:
            // the next emit does that, and so does clearing viewModelScope.
            while (isActive && connected) {
                if (!model.sharedUiState.value.isOTAFirmwareMode) {
                    model.bleDeviceConnection?.readRemoteRssi()
                    model.readData()
                }
                // With a 2000 ms pause, RSSI and data are read about every two seconds.
                delay(2000)
            }
        }
    }
}

/*
 * Flow collector that switches the shared UI state's connectionState to CONNECTION_ERROR whenever
 * it receives true.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ConnectionErrorCollector(
    private val model: BgsSharedViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // A false value leaves connectionState as it is, so another writer such as
        // ConnectionStateCollector has to clear the error.
        if (value) {
            model._sharedUiState.update { ui ->
                ui.copy(connectionState = BleDeviceConnectionState.CONNECTION_ERROR)
            }
        }
    }
}

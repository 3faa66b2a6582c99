package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ConnectionErrorCollector (private val viewModel: BtsSharedViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Only true sets an error; false leaves deviceState unchanged, so
        // ConnectionStateCollector's next emit must move it on.
        if (value) {
            viewModel._sharedUiState.update { currentState ->
                currentState.copy(deviceState = BleDeviceConnectionState.CONNECTION_ERROR)
            }
        }
    }
}

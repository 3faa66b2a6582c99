package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class BtsConnectionErrorCollector (private val viewModel: BtsSharedViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Only true sets an error; false leaves connectionState unchanged, so
        // BtsConnectionStateCollector's next emit must move it on.
        if (value) {
            viewModel._sharedUiState.update { currentState ->
                currentState.copy(connectionState = BleDeviceConnectionState.CONNECTION_ERROR)
            }
        }
    }
}

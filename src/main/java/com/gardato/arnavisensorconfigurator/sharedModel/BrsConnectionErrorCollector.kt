/*
 * Turns a Boolean error flow into UI state: each true emission sets connectionState to
 * CONNECTION_ERROR in the shared state, and false emissions change nothing.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BrsConnectionErrorCollector (private val viewModel: BrsSharedViewModel): FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            viewModel._sharedUiState.update { state ->
                state.copy(connectionState = BleDeviceConnectionState.CONNECTION_ERROR)
            }
        }
    }
}

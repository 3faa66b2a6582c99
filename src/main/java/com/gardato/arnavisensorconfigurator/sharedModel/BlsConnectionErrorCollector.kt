/*
 * Collects a Boolean flow and sets the shared UI state to CONNECTION_ERROR whenever true arrives;
 * false values leave the state unchanged.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class BlsConnectionErrorCollector(private val model: BlsSharedViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            model._sharedUiState.update { currentState ->
                currentState.copy(connectionState = BleDeviceConnectionState.CONNECTION_ERROR)
            }
        }
    }
}

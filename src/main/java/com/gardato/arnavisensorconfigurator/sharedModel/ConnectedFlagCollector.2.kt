package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class ConnectedFlagCollector(
    private val model: BmsSharedViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Copies every value, true or false, into isConnected; update retries if the state changes
        // concurrently.
        model._sharedUiState.update { current -> current.copy(isConnected = value) }
    }
}

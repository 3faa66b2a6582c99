package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class BtsConnectedFlagCollector(private val viewModel: BtsSharedViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Copies every value, true or false, into isRequestServices; update applies it atomically
        // against concurrent writers.
        viewModel._sharedUiState.update { currentState ->
            currentState.copy(isRequestServices = value)
        }
    }
}

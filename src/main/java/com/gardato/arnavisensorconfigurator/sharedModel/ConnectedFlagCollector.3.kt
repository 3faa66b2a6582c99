package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ConnectedFlagCollector(private val viewModel: BtsSharedViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Copies every value, true or false, into isConnectionFlag; update applies it atomically
        // against concurrent writers.
        viewModel._sharedUiState.update { currentState ->
            currentState.copy(isConnectionFlag = value)
        }
    }
}

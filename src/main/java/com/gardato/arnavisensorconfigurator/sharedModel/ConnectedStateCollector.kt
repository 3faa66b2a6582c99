package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ConnectedStateCollector (private val viewModel: BrsSharedViewModel): FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Copies each emitted value into isRequestServices, whether true or false.
        viewModel._sharedUiState.update { state ->
            state.copy(isRequestServices = value)
        }
    }
}

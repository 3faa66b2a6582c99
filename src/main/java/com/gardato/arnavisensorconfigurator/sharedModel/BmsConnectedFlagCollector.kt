package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BmsConnectedFlagCollector(
    private val model: BmsSharedViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Copies every value, true or false, into isRequestServices; update retries if the state changes
        // concurrently.
        model._sharedUiState.update { current -> current.copy(isRequestServices = value) }
    }
}

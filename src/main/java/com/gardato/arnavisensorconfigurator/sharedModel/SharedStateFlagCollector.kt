package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class SharedStateFlagCollector(private val model: BlsSharedViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Every value is copied through, so false clears an earlier request-services flag.
        model._sharedUiState.update { currentState ->
            currentState.copy(isRequestServices = value)
        }
    }
}

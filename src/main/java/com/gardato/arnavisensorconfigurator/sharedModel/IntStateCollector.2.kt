package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class IntStateCollector(
    private val model: BmsSharedViewModel
) : FlowCollector<Int> {
    /**
     * Stores each emitted int as onProgressUpdate with no range check.
     */
    override suspend fun emit(value: Int) {
        model._sharedUiState.update { current -> current.copy(onProgressUpdate = value) }
    }
}

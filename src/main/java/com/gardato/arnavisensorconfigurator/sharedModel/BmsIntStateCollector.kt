package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BmsIntStateCollector(
    private val model: BmsSharedViewModel
) : FlowCollector<Int> {
    /**
     * Stores each emitted int as sensorSigValue with no range check.
     */
    override suspend fun emit(value: Int) {
        model._sharedUiState.update { current -> current.copy(sensorSigValue = value) }
    }
}

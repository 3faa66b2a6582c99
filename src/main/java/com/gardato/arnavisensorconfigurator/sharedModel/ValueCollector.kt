package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ValueCollector(private val viewModel: BtsSharedViewModel): FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Stores each emitted Int (the RSSI) as sensorSigValue unchanged, with no range check or clamping.
        viewModel._sharedUiState.update { currentState ->
            currentState.copy(sensorSigValue = value)
        }
    }
}

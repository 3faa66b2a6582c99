/*
 * Copies each emitted Int into sensorSigValue of the shared UI state, replacing the previous value
 * with no filtering.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class BlsIntStateCollector(private val model: BlsSharedViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        model._sharedUiState.update { currentState ->
            currentState.copy(
                sensorSigValue = value
            )
        }
    }
}

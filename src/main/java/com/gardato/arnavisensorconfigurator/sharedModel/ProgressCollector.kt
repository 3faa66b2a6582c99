/*
 * Copies each emitted Int into sensorSigValue of the shared UI state, replacing the previous value
 * without scaling or checks.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ProgressCollector(private val viewModel: BrsSharedViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel._sharedUiState.update { state ->
            state.copy(sensorSigValue = value)
        }
    }
}

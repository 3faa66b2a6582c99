/*
 * Flow collector that writes each Int it receives into the shared UI state's sensorSigValue,
 * replacing the previous value.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class IntCounterCollector(
    private val model: BgsSharedViewModel
) : FlowCollector<Int> {

    /**
     * Stores each emitted RSSI as sensorSigValue.
     */
    override suspend fun emit(value: Int) {
        model._sharedUiState.update { ui -> ui.copy(sensorSigValue = value) }
    }
}

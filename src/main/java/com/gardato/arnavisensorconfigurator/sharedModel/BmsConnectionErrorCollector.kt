/*
 * Collects a Boolean flow and, on each true value, sets the shared state's connectionState to
 * CONNECTION_ERROR through an atomic update.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BmsConnectionErrorCollector(
    private val model: BmsSharedViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A false value is ignored, so this collector never clears an error.
        if (value) {
            model._sharedUiState.update { current ->
                current.copy(connectionState = BleDeviceConnectionState.CONNECTION_ERROR)
            }
        }
    }
}

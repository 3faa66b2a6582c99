/*
 * Flow collector that copies each Boolean it receives into the shared UI state's isRequestServices
 * flag, replacing the old value with an atomic update.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ConnectedFlagCollector(
    private val model: BgsSharedViewModel
) : FlowCollector<Boolean> {

    /**
     * Mirrors every value, true or false, into isRequestServices.
     */
    override suspend fun emit(value: Boolean) {
        model._sharedUiState.update { ui -> ui.copy(isRequestServices = value) }
    }
}

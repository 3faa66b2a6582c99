/*
 * Decides on each tap whether to send a calibration command through the shared view model or show
 * the store-mode warning instead.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.main

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

internal class CalibrateAction(
    private val viewModel: BmsSharedViewModel,
    private val showStoreModeWarning: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The state is read when invoked rather than when constructed, so the latest mode decides.
        val mode = viewModel.sharedUiState.value.modeValue
        // Mode 0 blocks calibration; warn the user instead
        if (mode == 0) {
            showStoreModeWarning()
        } else {
            viewModel.calibrateCommand()
        }
    }
}

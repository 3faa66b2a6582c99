/*
 * Handles calibration button clicks by choosing an action from the current detection mode. Mode 0
 * shows the store-mode warning, modes 4 and 5 reset revolutions, and any other value, including
 * negatives, resets the angle.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class CalibrationButtonClick(
    private val showStoreModeWarning: Function0<Unit>,
    private val viewModel: BasSharedViewModel,
    private val sharedUiState: State<BasSensorSharedState>
) : Function0<Unit> {
    override fun invoke() {
        // The mode is read at click time rather than captured at construction, so the handler
        // follows the latest state.
        val detectionModeValue = sharedUiState.value.detectionModeValue
        when (detectionModeValue) {
            0 -> {
                showStoreModeWarning()
            }

            4, 5 -> {
                viewModel.resetRevo()
            }

            else -> {
                viewModel.resetAngle()
            }
        }
    }
}

/*
 * Click handler for the advert power menu that flips the current expanded flag instead of using
 * the value it is passed, and acts only when the password is confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BasSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

/** Toggles the advert power menu; the requested state is ignored. */
internal class AdvPowerExpandedToggle(
    private val viewModel: BasSharedViewModel,
    private val sharedUiState: State<BasSensorSharedState>,
    private val settingsUiState: State<BasSensorSettingsViewState>
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        if (sharedUiState.value.isPasswordConfirmed == true) {
            // Example: if advPowerExpanded is false, the view model receives true, whatever
            // argument arrived.
            viewModel.onAdvPowerExpandedChanged(!settingsUiState.value.advPowerExpanded)
        }
    }
}

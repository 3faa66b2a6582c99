/*
 * Toggles the adv power dropdown, but only after the password is confirmed. The new value is the
 * inverse of advPowerExpanded read from the settings state, so an expanded menu collapses and a
 * collapsed one expands. A false or null confirmation flag leaves it unchanged.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BgsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BgsSensorSharedState

private class AdvPowerToggleAction(
    private val viewModel: BgsSharedViewModel,
    private val sharedUiState: State<BgsSensorSharedState>,
    private val settingsUiState: State<BgsSensorSettingsViewState>
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        if (sharedUiState.value.isPasswordConfirmed == true) {
            viewModel.onAdvPowerExpandedChanged(
                !settingsUiState.value.advPowerExpanded
            )
        }
    }
}

package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BgsSensorSettingsViewState

/**
 * The arrow shows the advPowerExpanded value read from the settings state.
 */
@Composable
private fun AdvPowerTrailingIcon(settingsUiState: State<BgsSensorSettingsViewState>) {
    ExposedDropdownMenuDefaults.TrailingIcon(
        expanded = bgsSensorSettingsViewLambda1(settingsUiState).advPowerExpanded
    )
}

/*
 * Draws the standard Material 3 dropdown arrow for the adv power field from advPowerExpanded.
 * Reading the State's value inside the composable recomposes the icon whenever that flag changes.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BgsSensorSettingsViewState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AdvPowerTrailingIcon(settingsUiState: State<BgsSensorSettingsViewState>) {
    ExposedDropdownMenuDefaults.TrailingIcon(
        expanded = settingsUiState.value.advPowerExpanded
    )
}

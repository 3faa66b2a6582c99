/*
 * A composable that draws the standard dropdown arrow for the RS-485 mode field, whose direction
 * follows the stored rs485ModeExpanded flag rather than any local state.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.HlsSensorSettingsViewState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun Rs485TrailingIcon(
    settingsUiState: State<HlsSensorSettingsViewState>,
) {
    ExposedDropdownMenuDefaults.TrailingIcon(settingsUiState.value.rs485ModeExpanded)
}

/*
 * Once the rpm max field is no longer focused, the typed text is turned into an Int in 0..65535
 * and saved back as text and as the numeric value.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BmsSensorSettingsViewState

internal fun rpmMaxFocusChanged(
    viewModel: BmsSharedViewModel,
    settingsUiState: BmsSensorSettingsViewState,
    focusState: FocusState,
) {
        if (!focusState.isFocused) {
            val input = if (settingsUiState.rpmMaxRawValue.length > 0) settingsUiState.rpmMaxRawValue.toIntOrNull() ?: 0 else 0
            // Clamp to the 0..65535 range before committing
            val newRawValueFinal = if (input > 65535) 65535 else if (input < 0) 0 else input
            // Writing the text back normalizes the field, so "70000" reads "65535" and "007" reads
            // "7".
            viewModel.setRpmMaxRawValue(newRawValueFinal.toString())
            viewModel.onRpmMaxValueChanged(newRawValueFinal)
        }
}

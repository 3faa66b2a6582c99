/*
 * When the rpm level field loses focus, its raw text is parsed to an Int and clamped, then stored
 * back both as text and as the committed value.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BmsSensorSettingsViewState

internal fun rpmLevelFocusChanged(
    viewModel: BmsSharedViewModel,
    settingsUiState: BmsSensorSettingsViewState,
    focusState: FocusState,
) {
        if (!focusState.isFocused) {
            // Empty text, text like "12a", or a number too large for Int such as "9999999999" all
            // become 0.
            val input = if (settingsUiState.rpmLevelRawValue.length > 0) settingsUiState.rpmLevelRawValue.toIntOrNull() ?: 0 else 0
            // Clamp to the 0..65535 range before committing
            val newRawValueFinal = if (input > 65535) 65535 else if (input < 0) 0 else input
            viewModel.setRpmLevelRawValue(newRawValueFinal.toString())
            viewModel.onRpmLevelValueChanged(newRawValueFinal)
        }
}

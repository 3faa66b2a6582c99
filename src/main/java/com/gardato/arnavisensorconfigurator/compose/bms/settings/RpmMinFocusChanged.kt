/*
 * On focus loss the rpm min text is parsed, clamped to 0..65535 and committed, first as normalized
 * text and then as the numeric value.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BmsSensorSettingsViewState

internal fun rpmMinFocusChanged(
    viewModel: BmsSharedViewModel,
    settingsUiState: BmsSensorSettingsViewState,
    focusState: FocusState,
) {
        if (!focusState.isFocused) {
            // Unparseable text becomes 0: for example "", "-" and "abc" all yield 0, while "-5"
            // parses and is then clamped to 0.
            val input = if (settingsUiState.rpmMinValueRawValue.length > 0) settingsUiState.rpmMinValueRawValue.toIntOrNull() ?: 0 else 0
            // Clamp to the 0..65535 range before committing
            val newRawValueFinal = if (input > 65535) 65535 else if (input < 0) 0 else input
            viewModel.setRpmMinValueRawValue(newRawValueFinal.toString())
            viewModel.onRpmMinValueChanged(newRawValueFinal)
        }
}

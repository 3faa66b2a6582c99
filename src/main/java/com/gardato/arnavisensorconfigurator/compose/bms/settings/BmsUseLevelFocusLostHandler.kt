/*
 * When the use-level field loses focus, turns its typed text into a clamped number and pushes both
 * the cleaned text and the number to the view model.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BmsSensorSettingsViewState

internal fun useLevelFocusChanged(
    viewModel: BmsSharedViewModel,
    settingsUiState: BmsSensorSettingsViewState,
    focusState: FocusState,
) {
        // Gaining focus does nothing. For example, "70000" becomes 65535, and "-5" or "abc"
        // becomes 0.
        if (!focusState.isFocused) {
            // Empty or unparsable input becomes 0; the result is kept within the unsigned 16-bit range.
            val cleanValue = (settingsUiState.useLevelRawValue.toIntOrNull() ?: 0)
                .coerceIn(0, 0xFFFF)

            viewModel.apply {
                // The text is rewritten so the field shows the same value that
                // onUseLevelValueChanged receives.
                setUseLevelRawValue(cleanValue.toString())
                onUseLevelValueChanged(cleanValue)
            }
        }
}

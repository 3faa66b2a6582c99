/*
 * Commits the minimum-counter field when it loses focus: the raw text is parsed, clamped and
 * written back to the view model, both as normalized text and as an integer. While the field is
 * focused, nothing happens.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BlsSensorSettingsViewState

internal class MinCounterFocusChanged(
    private val viewModel: BlsSharedViewModel,
    private val settingsUiState: State<BlsSensorSettingsViewState>,
    ) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        if (!it.isFocused) {
            // Clamp the entered value to 100..999999, falling back to 100
            val newValue = if (settingsUiState.value.minCounterRawValue.isNotEmpty()) {
                // Examples: "50" becomes 100, "1234567" becomes 999999, and "abc" or a number
                // beyond Int range becomes 100.
                val parsedValue = settingsUiState.value.minCounterRawValue.toIntOrNull() ?: 100
                val cappedValue = if (parsedValue > 999999) 999999 else parsedValue
                if (cappedValue >= 100) cappedValue else 100
            } else {
                100
            }

            // The raw text is written first, so the field shows the clamped value.
            viewModel.setMinCounterRawValue(newValue.toString())
            viewModel.onMinCounterValueChanged(newValue)
        }
    }

}

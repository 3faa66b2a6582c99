/*
 * Commits the delay-on text field once it loses focus. The raw text held in the settings state is
 * parsed and clamped, then written back to the view model both as normalized text and as a number.
 * While the field keeps focus, nothing is changed.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BasSensorSettingsViewState

internal class DelayOnFocusLost(
    private val viewModel: BasSharedViewModel,
    private val settingsUiState: State<BasSensorSettingsViewState>
) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        if (!it.isFocused) {
            // An empty field is committed as 0; otherwise the value is clamped to 0..65535
            val finalValue = if (settingsUiState.value.delayOnRawValue.isNotEmpty()) {
                // toIntOrNull yields null for non-numeric text and for numbers beyond Int range.
                // "abc" and "99999999999" both become 0, "70000" becomes 65535 and "-5" becomes 0.
                val value = settingsUiState.value.delayOnRawValue.toIntOrNull()
                when {
                    value == null -> 0
                    value > 65535 -> 65535
                    value < 0 -> 0
                    else -> value
                }
            } else {
                0
            }
            // Both setters receive the same clamped value, so the text and the number stay in
            // step. For example, "007" is rewritten as "7".
            viewModel.setDelayOnRawValue(finalValue.toString())
            viewModel.onDelayOnValueChanged(finalValue)
        }
    }
}

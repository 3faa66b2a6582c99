/*
 * Builds a focus-change handler that runs only when the down threshold field loses focus. It turns
 * the field's raw text into an integer from 0 to 180 and writes that value back to the view model
 * as both text and number.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BasSensorSettingsViewState
import kotlin.text.toIntOrNull

internal fun downThrFocusChange(
    viewModel: BasSharedViewModel,
    settingsUiState: State<BasSensorSettingsViewState>,
): (FocusState) -> Unit =
    { focusState ->
        if (!focusState.isFocused) {
            val parsedValue =
                if (settingsUiState.value.downThrRawValue.isNotEmpty()) {
                    // Non-numeric text becomes 0. For example, "250" is clamped to 180 and "-5" is
                    // raised to 0.
                    settingsUiState.value.downThrRawValue
                        .toIntOrNull()
                        ?.coerceAtMost(180)
                        ?.coerceAtLeast(0) ?: 0
                } else {
                    0
                }
            viewModel.setDownThrRawValue(parsedValue.toString())
            viewModel.onDownThrValueChanged(parsedValue)
        }
    }

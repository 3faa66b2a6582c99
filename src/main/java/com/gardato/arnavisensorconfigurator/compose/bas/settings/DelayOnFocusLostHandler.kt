/*
 * Builds the focus listener for the delay-on text field. When focus leaves, it parses the typed
 * text, clamps it to 0..65000 and sends the result back to the view model both as text and as a
 * number.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BasSensorSettingsViewState

/**
 * Empty text, non-numeric text and numbers too large for Int (toIntOrNull gives null) all become
 * 0. For example, "99999" gives 65000, "-1" gives 0 and "007" is rewritten as "7".
 */
internal fun DelayOnFocusLostHandler(
    viewModel: BasSharedViewModel,
    settingsUiState: State<BasSensorSettingsViewState>
): (FocusState) -> Unit = {
    if (!it.isFocused) {
        val value = when {
            settingsUiState.value.delayOnRawValue.isEmpty() -> {
                0
            }

            (settingsUiState.value.delayOnRawValue.toIntOrNull()
                ?: 0) > 65000 -> {
                65000
            }

            (settingsUiState.value.delayOnRawValue.toIntOrNull()
                ?: 0) < 0 -> {
                0
            }

            else -> {
                settingsUiState.value.delayOnRawValue.toIntOrNull() ?: 0
            }
        }
        viewModel.setDelayOnRawValue(value.toString())
        viewModel.onDelayOnValueChanged(value)
    }
}

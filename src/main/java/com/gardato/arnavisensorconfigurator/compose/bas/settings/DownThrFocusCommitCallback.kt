/*
 * Commits the downThrRawValue text when its field loses focus. The text is parsed and clamped to
 * 0..65535, the normalized string is stored back, and the view model gets the integer.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BasSensorSettingsViewState

internal class DownThrFocusCommitCallback(
    private val viewModel: BasSharedViewModel,
    private val settingsUiStateDelegate: State<BasSensorSettingsViewState>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) return
        // Empty, non-numeric or beyond-Int text yields 0. For example, "70000" becomes 65535, "-5"
        // becomes 0 and "12a" becomes 0.
        val valueInt = if (settingsUiStateDelegate.value.downThrRawValue.isNotEmpty()) {
            settingsUiStateDelegate.value.downThrRawValue.toIntOrNull()
                ?.coerceAtMost(65535)
                ?.coerceAtLeast(0)
                ?: 0
        } else {
            0
        }
        // Rewriting the text first makes it match the committed number, so "007" becomes "7".
        viewModel.setDownThrRawValue(valueInt.toString())
        viewModel.onDownThrValueChanged(valueInt)
    }
}

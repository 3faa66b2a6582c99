package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BlsSensorSettingsViewState

/**
 * Validates and commits the max counter text once the field loses focus.
 *
 * Blank or non-numeric input falls back to 101; numeric input is clamped to the
 * range 101..1000000. The result is written back to the raw text and passed to
 * [BlsSharedViewModel.onMaxCounterValueChanged].
 */
internal class MaxCounterFocusLostListener(
    private val viewModel: BlsSharedViewModel,
    private val settingsUiState: State<BlsSensorSettingsViewState>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (!focusState.isFocused) {
            val raw = settingsUiState.value.maxCounterRawValue
            val clamped = if (raw.isNotEmpty()) {
                // Digits beyond the Int range also parse to null and fall back to 101, not
                // 1000000. So "50" becomes 101, "2000000" becomes 1000000, and "99999999999"
                // becomes 101.
                raw.toIntOrNull()?.coerceAtMost(1000000)
                    ?.coerceAtLeast(101)
                    ?: 101
            } else {
                101
            }
            // Write the committed number back so the field shows the clamped value, e.g. "0050"
            // becomes "101".
            viewModel.setMaxCounterRawValue(clamped.toString())
            viewModel.onMaxCounterValueChanged(clamped)
        }
    }
}

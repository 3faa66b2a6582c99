/*
 * Normalises the maximum-counter text once its field loses focus. It clamps the typed text into
 * 101..1000000 and writes the result back both as the raw text and as the numeric value.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.HlsSensorSettingsViewState
import kotlin.text.toIntOrNull

internal class MaxCounterFocusChange(
    private val viewModel: HlsSharedViewModel,
    private val settingsUiState: State<HlsSensorSettingsViewState>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Focus gain is ignored; only losing focus commits the value.
        if (!focusState.isFocused) {
            // Clamp the entered value into the allowed range once the field loses focus
            val rawInput = settingsUiState.value.maxCounterRawValue
            val validated =
                when {
                    rawInput.isNotEmpty() -> {
                        // Text that is not an Int falls back to 101, not the cap; this includes
                        // digits too long for Int such as "9999999999". Other examples: "50"
                        // becomes 101 and "2000000" becomes 1000000.
                        val parsed = rawInput.toIntOrNull() ?: 101
                        if (parsed > 1000000) 1000000 else if (parsed < 101) 101 else parsed
                    }
                    else -> 101
                }
            viewModel.setMaxCounterRawValue(validated.toString())
            viewModel.onMaxCounterValueChanged(validated)
        }
    }
}

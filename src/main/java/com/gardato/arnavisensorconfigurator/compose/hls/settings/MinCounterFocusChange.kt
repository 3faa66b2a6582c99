/*
 * Normalises the minimum-counter text once its field loses focus. It clamps into 100..999999, each
 * bound one below the maximum field's, and writes the result back as both text and number.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.HlsSensorSettingsViewState
import kotlin.text.toIntOrNull

internal class MinCounterFocusChange(
    private val viewModel: HlsSharedViewModel,
    private val settingsUiState: State<HlsSensorSettingsViewState>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Focus gain is ignored; only losing focus commits the value.
        if (!focusState.isFocused) {
            // Clamp the entered value into the allowed range once the field loses focus
            val rawInput = settingsUiState.value.minCounterRawValue
            val validated =
                when {
                    rawInput.isNotEmpty() -> {
                        // Empty, non-numeric, or too-long-for-Int text gives 100. For example,
                        // "20" becomes 100 and "1500000" becomes 999999.
                        val parsed = rawInput.toIntOrNull() ?: 100
                        if (parsed > 999999) 999999 else if (parsed < 100) 100 else parsed
                    }
                    else -> 100
                }
            viewModel.setMinCounterRawValue(validated.toString())
            viewModel.onMinCounterValueChanged(validated)
        }
    }
}

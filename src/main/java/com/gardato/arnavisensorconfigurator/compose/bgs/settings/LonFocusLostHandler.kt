package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BgsSensorSettingsViewState

/**
 * Handles the Lon field's [FocusState] change: when it loses focus,
 * validates and clamps the raw value within [-180, 180] range,
 * then propagates to [BgsSharedViewModel.onLonValueChanged].
 */
internal class LonFocusLostHandler(
    private val viewModel: BgsSharedViewModel,
    private val settingsUiState: State<BgsSensorSettingsViewState>,
) : (FocusState) -> Unit {

    override fun invoke(focusState: FocusState) {
        if (!focusState.isFocused) {
            val validatedValue = if (settingsUiState.value.lonRawValue.isNotEmpty()) {
                // Text that fails to parse, such as "abc", becomes 0.0 instead of raising an
                // error.
                val numValue = settingsUiState.value.lonRawValue.toDoubleOrNull() ?: 0.0
                // Out-of-range values are pinned to the nearest bound, e.g. "200" gives 180.0 and
                // "-190.5" gives -180.0.
                numValue.coerceIn(-180.0, 180.0)
            } else {
                0.0
            }
            // Writes the cleaned value back, so the field shows "180.0" rather than "200".
            viewModel.setLonRawValue(validatedValue.toString())
            viewModel.onLonValueChanged(validatedValue)
        }
    }
}

/*
 * When the net address field loses focus, this callback parses its raw text, clamps it to 0..255
 * and writes the result back as both the raw string and the numeric value.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.HlsSensorSettingsViewState

internal class NetAddressFocusChanged(
    private val viewModel: HlsSharedViewModel,
    private val settingsUiState: State<HlsSensorSettingsViewState>,
) : Function1<FocusState, Unit> {

    override fun invoke(focusState: FocusState) {
        if (!focusState.isFocused) {
            // Empty or non-numeric text becomes 0, so "abc" gives 0, "300" clamps to 255 and "-5"
            // clamps to 0.
            var value = settingsUiState.value.netAddressRawValue.toIntOrNull() ?: 0
            if (value > 255) { value = 255 }
            if (value < 0) { value = 0 }
            viewModel.setNetAddressRawValue(value.toString())
            viewModel.onNetAddressValueChanged(value)
        }
    }
}

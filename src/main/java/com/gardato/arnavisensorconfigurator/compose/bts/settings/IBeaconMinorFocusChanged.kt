/*
 * Handles focus changes on the iBeacon minor field. On focus loss, it clamps the raw text to a
 * number and writes the result back as both the raw text and the committed value. Nothing happens
 * while the field is focused. The steps match those for the major field.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BtsSensorSettingsViewState

internal class IBeaconMinorFocusChanged(
    private val viewModel: BtsSharedViewModel,
    private val settingsUiStateDelegate: State<BtsSensorSettingsViewState>,
) : Function1<FocusState, Unit> {
    override fun invoke(focusState: FocusState) {
        if (!focusState.isFocused) {
            // On focus loss, normalize the raw text to a value in 1..65535 (1 when empty or invalid)
            var value: Int = 1
            if (settingsUiStateDelegate.value.iBeaconMinorGroupRawValue.length > 0) {
                // For example, 70000 becomes 65535, and 0 or -5 becomes 1. Text that is not an
                // Int, including digits beyond the Int range, also becomes 1.
                value = settingsUiStateDelegate.value.iBeaconMinorGroupRawValue.toIntOrNull() ?: 1
                val it: Int = value
                value = if (it <= 65535) it else 65535
                val it2: Int = value
                value = if (it2 < 1) 1 else it2
            }
            // The raw value is written back as well, so the field shows the normalized text; for
            // example, 070 becomes 70.
            viewModel.onIBeaconMinorGroupRawValueChanged(value.toString())
            viewModel.onIBeaconMinorGroupChanged(value.toString())
        }
    }
}

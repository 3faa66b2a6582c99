/*
 * Focus-change handler that reads the current UUID from the settings state and writes any
 * shortened value back through the view model's iBeaconUuid property.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BtsSensorSettingsViewState

// Cuts the iBeacon UUID down to 32 characters once the field loses focus.
internal class IBeaconUuidFocusTrimmer(
    private val viewModel: BtsSharedViewModel,
    private val settingsUiState: State<BtsSensorSettingsViewState>,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        // Runs on every focus event, but gaining focus or a UUID of 32 or fewer characters changes
        // nothing; a 34-character UUID on blur keeps its first 32.
        if (!state.isFocused &&
            settingsUiState.value.iBeaconUuid.length > 32
        ) {
            viewModel.iBeaconUuid = settingsUiState.value
                .iBeaconUuid.substring(0, 32)
        }
    }
}

/*
 * An expanded-change callback for the RS-485 mode menu that flips the stored expanded flag, but
 * only while the password is confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.HlsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState

internal class Rs485ModeToggled(
    private val viewModel: HlsSharedViewModel,
    private val sharedUiState: State<HlsSensorSharedState>,
    private val settingsUiState: State<HlsSensorSettingsViewState>,
) : Function1<Boolean, Unit> {

    override fun invoke(expanded: Boolean) {
        // A null or false confirmation leaves the menu as it is.
        if (sharedUiState.value.isPasswordConfirmed == true) {
            // The incoming expanded argument is ignored; the new state is the negation of the
            // stored rs485ModeExpanded, so true becomes false and false becomes true.
            viewModel.onRs485ModeExpandedChanged(!settingsUiState.value.rs485ModeExpanded)
        }
    }
}

/*
 * Sets the restart-dialog flag to true on invocation, provided the shared state holds
 * isPasswordConfirmed == true. In any other case it does nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState

internal class HlsSensorServiceViewRestartCheck(
    private val isShowRestartDialog: MutableState<Boolean>,
    private val sharedUiState: State<HlsSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // The state is read when the callback runs, so a later confirmation takes effect without
        // building a new instance.
        if (sharedUiState.value.isPasswordConfirmed == true) {
            isShowRestartDialog.value = true
        }
    }
}

/*
 * Click action that sets the restart dialog flag, but only when the shared state marks the
 * password confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState

private class BtsSensorServiceViewRestartDialogAction(
    private val isShowRestartDialog: MutableState<Boolean>,
    private val sharedUiState: State<BtsSensorSharedState>
) : Function0<Unit> {
    override fun invoke() {
        // A null or false flag leaves the dialog flag unchanged, so nothing opens.
        if (sharedUiState.value.isPasswordConfirmed == true) {
            isShowRestartDialog.value = true
        }
    }
}

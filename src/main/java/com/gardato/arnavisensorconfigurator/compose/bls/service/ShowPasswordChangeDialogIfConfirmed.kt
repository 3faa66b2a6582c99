/*
 * Click handler that raises isShowPasswordChangeDialog only when isPasswordConfirmed is exactly
 * true, reading the state at click time rather than when the handler is built.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState

class ShowPasswordChangeDialogIfConfirmed(
    private val isShowPasswordChangeDialog: MutableState<Boolean>,
    private val sharedUiState: State<BlsSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // No args, uses the captured state.
        if (sharedUiState.value.isPasswordConfirmed == true) {
            // A null or false flag leaves the dialog flag unchanged.
            isShowPasswordChangeDialog.value = true
        }
    }
}

/*
 * Wraps the auth-dialog check as a () -> Unit that reads the shared state through a State holder.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

private class ShowAuthDialogOnMenu(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BasSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // Reading .value on each call means the latest state decides, not the state at
        // construction.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}

package com.gardato.arnavisensorconfigurator.compose.bas.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

private class ShowRestartDialogIfConfirmed(
    private val isShowRestartDialog: MutableState<Boolean>,
    private val sharedUiState: State<BasSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // Only an explicit true opens the dialog; false or null leaves it closed.
        if (basSensorServiceViewState(sharedUiState).isPasswordConfirmed() == true) {
            isShowRestartDialog.value = true
        }
    }
}

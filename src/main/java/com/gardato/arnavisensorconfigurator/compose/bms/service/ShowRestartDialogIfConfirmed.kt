package com.gardato.arnavisensorconfigurator.compose.bms.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

/**
 * Sets the restart-dialog flag only after the password is confirmed as exactly true. Null or false
 * leaves it unchanged. The shared state is read each time the handler is invoked.
 */
internal class ShowRestartDialogIfConfirmed(
    private val isShowRestartDialog: MutableState<Boolean>,
    private val sharedUiState: State<BmsSensorSharedState>
) : () -> Unit {

    override fun invoke() {
        if (sharedUiState.value.isPasswordConfirmed == true) {
            isShowRestartDialog.value = true
        }
    }
}

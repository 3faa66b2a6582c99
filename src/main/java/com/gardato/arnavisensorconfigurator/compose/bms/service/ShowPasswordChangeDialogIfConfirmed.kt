package com.gardato.arnavisensorconfigurator.compose.bms.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

/**
 * Opens the password-change dialog only when password confirmation is exactly true. False or null
 * leaves the flag untouched. Confirmation is read from the shared state at each click.
 */
internal class ShowPasswordChangeDialogIfConfirmed(
    private val isShowPasswordChangeDialog: MutableState<Boolean>,
    private val sharedUiState: State<BmsSensorSharedState>
) : () -> Unit {

    override fun invoke() {
        if (sharedUiState.value.isPasswordConfirmed == true) {
            isShowPasswordChangeDialog.value = true
        }
    }
}

/*
 * Callback that sets the isShowAuthDialog flag to true unless the shared sensor state reports the
 * password as confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class ShowAuthDialogIfUnconfirmed(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BasSensorSharedState>,
) : () -> Unit {
    override fun invoke() {
        val isPasswordConfirmed = sharedUiState.value.isPasswordConfirmed
        // Any value other than true, null included if the type allows it, opens the dialog.
        if (isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}

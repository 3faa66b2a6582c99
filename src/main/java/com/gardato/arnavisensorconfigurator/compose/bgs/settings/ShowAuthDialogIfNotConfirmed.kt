package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BgsSensorSharedState

/** Shows the authorization dialog only when the password has not yet been confirmed. */
internal class ShowAuthDialogIfNotConfirmed(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BgsSensorSharedState>,
) : () -> Unit {
    override fun invoke() {
        // Comparing with `!= true` treats a null confirmation flag as unconfirmed, so the dialog
        // still opens.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}

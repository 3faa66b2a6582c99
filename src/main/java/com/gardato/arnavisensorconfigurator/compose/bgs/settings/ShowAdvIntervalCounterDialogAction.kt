/*
 * Opens the adv interval counter dialog by setting its flag to true, but only when the password is
 * confirmed. A false or null confirmation flag leaves the dialog flag as it was, so a locked
 * screen cannot open it.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BgsSensorSharedState

private class ShowAdvIntervalCounterDialogAction(
    private val isShowAdvIntervalCounterDialog: MutableState<Boolean>,
    private val sharedUiState: State<BgsSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        if (sharedUiState.value.isPasswordConfirmed == true) {
            isShowAdvIntervalCounterDialog.value = true
        }
    }
}

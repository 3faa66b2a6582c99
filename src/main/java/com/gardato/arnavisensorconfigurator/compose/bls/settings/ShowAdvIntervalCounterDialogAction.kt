/*
 * Click callback that opens the AdvIntervalCounter dialog only when the password is confirmed; a
 * null or false value leaves the flag unchanged.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState

internal class ShowAdvIntervalCounterDialogAction(
    private val isShowAdvIntervalCounterDialog: MutableState<Boolean>,
    private val sharedUiState: State<BlsSensorSharedState>,
    ) : () -> Unit {
    override fun invoke() {
        // Unlike the other dialog actions, this one does not clear focus.
        if (sharedUiState.value.isPasswordConfirmed == true) {
            isShowAdvIntervalCounterDialog.value = true
        }
    }

}

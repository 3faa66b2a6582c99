/*
 * Click handler that opens the advert interval counter dialog by setting its flag, but only once
 * the password is confirmed. Otherwise the flag is left unchanged.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class ShowAdvIntervalDialogIfConfirmed(
    private val isShowAdvIntervalCounterDialog: MutableState<Boolean>,
    private val sharedUiState: State<BasSensorSharedState>
) : () -> Unit {

    override fun invoke() {
        if (sharedUiState.value.isPasswordConfirmed == true) {
            isShowAdvIntervalCounterDialog.value = true
        }
    }
}

/*
 * When invoked with a confirmed password, raises the flag that shows the password-change dialog.
 * Otherwise it leaves the flag untouched, so it never resets the flag to false.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState

internal class HlsSensorServiceViewPasswordChangeCheck(
    private val isShowPasswordChangeDialog: MutableState<Boolean>,
    private val sharedUiState: State<HlsSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // Requires an exact true; a null isPasswordConfirmed behaves like false here.
        if (sharedUiState.value.isPasswordConfirmed == true) {
            isShowPasswordChangeDialog.value = true
        }
    }
}

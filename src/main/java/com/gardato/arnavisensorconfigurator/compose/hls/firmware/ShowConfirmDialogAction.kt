/*
 * Callback that sets the shared confirm-dialog flag to true. It never resets the flag itself.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.firmware

import androidx.compose.runtime.MutableState

internal class ShowConfirmDialogAction(
    private val isShowConfirmDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        isShowConfirmDialog.value = true
    }
}

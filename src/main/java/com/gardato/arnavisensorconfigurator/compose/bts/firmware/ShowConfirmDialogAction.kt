/*
 * Callback that sets the shared isShowConfirmDialog flag to true, so composables reading it
 * recompose.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

import androidx.compose.runtime.MutableState

internal class ShowConfirmDialogAction(
    private val isShowConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowConfirmDialog.value = true
    }
}

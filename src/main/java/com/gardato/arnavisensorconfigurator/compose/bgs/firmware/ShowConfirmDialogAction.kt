/*
 * Opens the confirmation dialog by setting the shared flag to true. This action never sets the
 * flag back to false.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

import androidx.compose.runtime.MutableState

private class ShowConfirmDialogAction(
    private val isShowConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowConfirmDialog.value = true
    }
}

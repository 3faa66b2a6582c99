/*
 * Sets the confirm-dialog flag to true, so composables reading that state recompose and show the
 * dialog.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

import androidx.compose.runtime.MutableState

private class BmsSensorFirmwareViewShowDialogAction(
    private val isShowConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isShowConfirmDialog.value = true
    }
}

/*
 * Only sets the shared isShowConfirmDialog flag to true; nothing here resets it to false.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.firmware

import androidx.compose.runtime.MutableState

internal class ShowConfirmDialogAction(private val isShowConfirmDialog: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        isShowConfirmDialog.value = true
    }
}

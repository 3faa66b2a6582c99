package com.gardato.arnavisensorconfigurator.compose.bas.service

import androidx.compose.runtime.MutableState

/**
 * Opens the manual start dialog with no password check.
 */
private class ShowManualStartDialog(
    private val isShowManualStartDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { isShowManualStartDialog.value = true }
}

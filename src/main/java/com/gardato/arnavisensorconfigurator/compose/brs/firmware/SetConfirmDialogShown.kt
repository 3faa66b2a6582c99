/*
 * Action that sets the shared MutableState flag to true, so composables reading it recompose.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.firmware

import androidx.compose.runtime.MutableState

private class SetConfirmDialogShown(
    private val isShowConfirmDialogDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        isShowConfirmDialogDelegate.value = true
    }
}

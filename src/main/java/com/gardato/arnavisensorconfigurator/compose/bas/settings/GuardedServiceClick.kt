/*
 * Runs the service action directly unless there are unsaved changes. In that case it raises the
 * confirm-dialog flag and stores an UnsaveThenServiceClick wrapping the action, which overwrites
 * any callback already stored there.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState

internal class GuardedServiceClick(
    private val isHasChanges: MutableState<Boolean>,
    private val isShowConfirmUnsaveDialog: MutableState<Boolean>,
    private val unsaveDialogCallback: MutableState<() -> Unit>,
    private val onServiceClick: () -> Unit,
) : Function0<Unit> {

    override fun invoke() {
        if (isHasChanges.value) {
            isShowConfirmUnsaveDialog.value = true
            unsaveDialogCallback.value = UnsaveThenServiceClick(onServiceClick)
        } else {
            onServiceClick()
        }
    }
}

/*
 * Runs the main action directly unless there are unsaved changes. In that case it raises the
 * confirm-dialog flag and stores an UnsaveThenMainClick wrapping the action, which replaces any
 * callback stored before.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState

internal class GuardedMainClick(
    private val isHasChanges: MutableState<Boolean>,
    private val isShowConfirmUnsaveDialog: MutableState<Boolean>,
    private val unsaveDialogCallback: MutableState<() -> Unit>,
    private val onMainClick: () -> Unit,
) : Function0<Unit> {

    override fun invoke() {
        if (isHasChanges.value) {
            isShowConfirmUnsaveDialog.value = true
            unsaveDialogCallback.value = UnsaveThenMainClick(onMainClick)
        } else {
            onMainClick()
        }
    }
}

/*
 * Clears focus, then raises the flag that opens the set-full dialog.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class ShowSetFullDialogAction(
    private val focusManager: FocusManager,
    private val isShowSetFullDialog: MutableState<Boolean>,
    ) : () -> Unit {
    override fun invoke() {
        // As in the other dialog actions, focus is dropped before the flag is set, so pending
        // edits can commit.
        focusManager.clearFocus()
        isShowSetFullDialog.value = true
    }

}

/*
 * Clears focus, then raises the flag that opens the set-empty dialog.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class ShowSetEmptyDialogAction(
    private val focusManager: FocusManager,
    private val isShowSetEmptyDialog: MutableState<Boolean>,
    ) : () -> Unit {
    override fun invoke() {
        // Clearing focus first hides the cursor and lets a focused field commit its pending value.
        focusManager.clearFocus()
        isShowSetEmptyDialog.value = true
    }

}

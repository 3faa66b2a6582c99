/*
 * Clears focus, then sets the flag that shows the auto-calibrate dialog.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class ShowAutoCalibrateDialogAction(
    private val focusManager: FocusManager,
    private val isShowAutoCalibrateDialog: MutableState<Boolean>,
    ) : () -> Unit {
    override fun invoke() {
        // Clearing focus first lets a focused field commit its pending edit before the dialog
        // opens.
        focusManager.clearFocus()
        isShowAutoCalibrateDialog.value = true
    }

}

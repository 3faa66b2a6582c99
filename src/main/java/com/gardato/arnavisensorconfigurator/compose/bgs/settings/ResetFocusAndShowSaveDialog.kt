/*
 * Callback that drops field focus, then sets the save-dialog flag.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

/**
 * Clears [focusManager] focus and then shows the
 * [isShowSaveSettingsDialog] dialog.
 */
internal class ResetFocusAndShowSaveDialog(
    private val focusManager: FocusManager,
    private val isShowSaveSettingsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Done first so focus-lost handlers like LonFocusLostHandler commit typed values before
        // the dialog shows.
        focusManager.clearFocus()
        isShowSaveSettingsDialog.value = true
    }
}

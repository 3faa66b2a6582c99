/*
 * Save action that first clears focus from the current input, then sets the flag that shows the
 * save-settings dialog.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class ClearFocusAndShowSaveDialog(
    private val focusManager: FocusManager,
    private val isShowSaveSettingsDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        focusManager.clearFocus()
        isShowSaveSettingsDialog.value = true
    }
}

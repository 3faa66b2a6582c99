/*
 * Clears focus, then raises the flag that opens the save-settings dialog.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class ShowSaveSettingsDialogAction(
    private val focusManager: FocusManager,
    private val isShowSaveSettingsDialog: MutableState<Boolean>,
    ) : () -> Unit {
    override fun invoke() {
        // Focus is cleared first, so an edited field such as the min counter can commit before
        // saving.
        focusManager.clearFocus()
        isShowSaveSettingsDialog.value = true
    }

}

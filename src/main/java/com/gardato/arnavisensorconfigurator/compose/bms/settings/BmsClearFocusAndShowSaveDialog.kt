/*
 * Click handler that drops keyboard focus, then raises the flag that shows the save-settings
 * dialog.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class BmsClearFocusAndShowSaveDialog(
    private val focusManager: FocusManager,
    private val isShowSaveSettingsDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Clearing focus first fires any focus-lost handlers before the dialog appears.
        focusManager.clearFocus()
        isShowSaveSettingsDialog.value = true
    }
}

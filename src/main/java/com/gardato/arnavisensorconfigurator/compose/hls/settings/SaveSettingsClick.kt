/*
 * Handles the save-settings click. It clears focus first, ending any edit in progress, then sets
 * the caller-held flag that shows the save dialog.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class SaveSettingsClick(
    private val focusManager: FocusManager,
    private val isShowSaveSettingsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        isShowSaveSettingsDialog.value = true
    }
}

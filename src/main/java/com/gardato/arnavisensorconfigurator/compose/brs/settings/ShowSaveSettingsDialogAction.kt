/*
 * Click action that sets the shared flag showing the save settings dialog; it never resets that
 * flag.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.settings

import androidx.compose.runtime.MutableState

class ShowSaveSettingsDialogAction(
    private val isShowSaveSettingsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowSaveSettingsDialog.value = true
    }
}

/*
 * Keyboard-action callback that hides the soft keyboard when a controller is present and then
 * clears focus; a null controller skips only the hide step.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class HideKeyboardAndClearFocus(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(p1: KeyboardActionScope) {
        keyboardController?.hide()
        focusManager.clearFocus()
    }
}

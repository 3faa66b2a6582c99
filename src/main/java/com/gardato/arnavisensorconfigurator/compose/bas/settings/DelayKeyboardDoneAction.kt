/*
 * Hides the software keyboard, if a controller is present, and then clears focus when the Done
 * action fires. Any focus-changed listener on the field then sees it as unfocused.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

private class DelayKeyboardDoneAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // The controller is nullable. When it is null the keyboard is left alone and only focus is
        // cleared.
        keyboardController?.hide()
        focusManager.clearFocus()
    }
}

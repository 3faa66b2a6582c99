/*
 * Builds a keyboard-action handler that hides the software keyboard, if there is one, and then
 * clears focus from the focused field.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

private fun clearFocusOnDone(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
): KeyboardActionScope.() -> Unit =
    {
        keyboardController?.hide()
        focusManager.clearFocus()
    }

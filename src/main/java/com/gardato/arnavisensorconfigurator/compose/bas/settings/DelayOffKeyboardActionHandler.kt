/*
 * Builds a keyboard action that hides the soft keyboard, if one exists, and then clears focus,
 * which ends editing of the current field.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

private fun DelayOffKeyboardActionHandler(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager
): KeyboardActionScope.() -> Unit = {
    keyboardController?.hide()
    focusManager.clearFocus()
}

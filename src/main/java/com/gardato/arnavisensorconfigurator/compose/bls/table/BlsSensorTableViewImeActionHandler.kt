/*
 * Keyboard action callback that hides the soft keyboard and then clears focus, so the IME action
 * ends editing.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class BlsSensorTableViewImeActionHandler(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        // The controller can be null; then only focus is cleared.
        keyboardController?.hide()
        focusManager.clearFocus()
    }
}

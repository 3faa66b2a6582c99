/*
 * Keyboard-action callback that hides the soft keyboard, if a controller was supplied, and then
 * clears focus.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class KeyboardDoneAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    ) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        keyboardController?.hide()
        // Clearing focus can trigger focus-loss handlers such as MinCounterFocusChanged.
        focusManager.clearFocus()
    }

}

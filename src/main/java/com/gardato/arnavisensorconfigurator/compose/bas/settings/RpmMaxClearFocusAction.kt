/*
 * Keyboard action for the rpmMax field: it hides the soft keyboard when a controller is present,
 * then releases focus without forcing it. That blur is what lets RpmMaxFocusCommitCallback run.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

private class RpmMaxClearFocusAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        keyboardController?.hide()
        // With force = false, clearing can be declined by a focus target that holds on to focus.
        focusManager.clearFocus(force = false)
    }
}

/*
 * Keyboard action handler that hides the software keyboard and then clears focus, which ends
 * editing of the focused field.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class ClearFocusKeyboardActions(
    val keyboardController: SoftwareKeyboardController?,
    val focusManager: FocusManager,
) : Function1<KeyboardActionScope, Unit> {
    override operator fun invoke(scope: KeyboardActionScope) {
        val controller = keyboardController
        // The controller may be null when none is available; focus is still cleared.
        if (controller != null) {
            controller.hide()
        }
        focusManager.clearFocus()
        return Unit
    }
}

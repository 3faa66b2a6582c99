/*
 * Invoked as a keyboard action on the rpm level field: hides the software keyboard if a controller
 * exists, then clears focus so the field stops being focused.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class RpmLevelKeyboardActions(
    val keyboardController: SoftwareKeyboardController?,
    val focusManager: FocusManager,
) : Function1<KeyboardActionScope, Unit> {
    override operator fun invoke(scope: KeyboardActionScope) {
        val controller = keyboardController
        if (controller != null) {
            controller.hide()
        }
        focusManager.clearFocus()
        return Unit
    }
}

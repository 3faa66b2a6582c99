/*
 * Keyboard action for the rpm max field that hides the software keyboard, skipping that step when
 * the controller is null, and then clears focus.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class RpmMaxKeyboardActions(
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

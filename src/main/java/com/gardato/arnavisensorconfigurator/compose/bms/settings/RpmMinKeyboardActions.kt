/*
 * Handles the keyboard action for the rpm min field by hiding the software keyboard when a
 * controller is present and then clearing focus.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class RpmMinKeyboardActions(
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

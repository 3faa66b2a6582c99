/*
 * Keyboard action for the iBeacon minor field that ends editing by hiding the soft keyboard and
 * clearing focus.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class IBeaconMinorKeyboardAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(KeyboardActionScope: KeyboardActionScope) {
        // The controller may be null, and then only focus is cleared.
        if (keyboardController != null) {
            keyboardController.hide()
        }
        focusManager.clearFocus()
    }
}

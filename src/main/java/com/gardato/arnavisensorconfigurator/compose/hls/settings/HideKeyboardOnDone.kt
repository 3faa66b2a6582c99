/*
 * A keyboard action callback that hides the software keyboard, if a controller was given, and then
 * clears focus; the action scope it receives is not used.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class HideKeyboardOnDone(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
) : Function1<KeyboardActionScope, Unit> {

    override fun invoke(scope: KeyboardActionScope) {
        keyboardController?.hide()
        // Clearing focus sends listeners an unfocused state, which is when a listener such as
        // NetAddressFocusChanged clamps and commits its value.
        focusManager.clearFocus()
    }
}

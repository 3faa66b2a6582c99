/*
 * Click handler that drops focus from whatever element holds it, through the given FocusManager.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.ui.focus.FocusManager

internal class ClearFocusAction(
    private val focusManager: FocusManager,
) : Function0<Unit> {
    override fun invoke() = focusManager.clearFocus()
}

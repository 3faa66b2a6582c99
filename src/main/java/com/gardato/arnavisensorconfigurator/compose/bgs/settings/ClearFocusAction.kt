/*
 * Wraps a FocusManager as a no-argument action that removes focus from whatever currently holds
 * it.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import androidx.compose.ui.focus.FocusManager

private class ClearFocusAction(private val focusManager: FocusManager) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
    }
}

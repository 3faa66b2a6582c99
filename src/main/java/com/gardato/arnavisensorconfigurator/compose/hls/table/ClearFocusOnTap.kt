/*
 * Tap callback that ignores the tap position and clears focus from whichever element holds it.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

internal class ClearFocusOnTap(
    private val focusManager: FocusManager,
) : (Offset) -> Unit {
    override fun invoke(p1: Offset) {
        focusManager.clearFocus()
    }
}

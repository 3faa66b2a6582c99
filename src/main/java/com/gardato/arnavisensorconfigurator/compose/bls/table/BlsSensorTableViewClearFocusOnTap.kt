/*
 * Tap callback that removes focus from whichever field holds it; the tap position is ignored.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

internal class BlsSensorTableViewClearFocusOnTap(
    private val focusManager: FocusManager
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
    }
}

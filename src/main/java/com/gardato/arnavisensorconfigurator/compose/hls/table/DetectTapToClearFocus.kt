/*
 * Pointer-input extension that suspends while listening for taps and clears focus on each tap
 * through ClearFocusOnTap.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectTapToClearFocus(
    focusManager: FocusManager,
) {
    detectTapGestures(
        onTap = ClearFocusOnTap(focusManager),
    )
}

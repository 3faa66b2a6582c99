/*
 * Pointer input routine that waits for taps on the modified element and clears focus on each one.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.BlsSensorTableViewTapDetector(
    focusManager: FocusManager
) {
    // detectTapGestures keeps handling taps until the pointer input scope is cancelled.
    detectTapGestures(
        onTap = BlsSensorTableViewClearFocusOnTap(focusManager)
    )
}

/*
 * Pointer-input block that runs detectTapGestures with only a no-op press handler, so no tap,
 * double-tap or long-press callbacks are set.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapGestureHandler() : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(p0: PointerInputScope) {
        p0.detectTapGestures(
            onPress = PressGestureNoOp()
        )
    }
}

package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Detects taps but reacts to none; the press callback is a no-op.
 */
private class TapGestureHandler() : suspend PointerInputScope.() -> Unit {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onPress = PressGestureNoOp()
        )
    }
}

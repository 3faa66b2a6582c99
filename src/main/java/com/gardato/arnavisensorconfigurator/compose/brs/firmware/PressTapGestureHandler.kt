/*
 * Suspends in detectTapGestures with an empty onPress, so presses on the modified element trigger
 * no action.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.firmware

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private class PressTapGestureHandler {
    suspend operator fun PointerInputScope.invoke() {
        detectTapGestures(
            onPress = { },
        )
    }
}

/*
 * Pointer input block that runs tap detection on its scope with only a no-op press handler.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TapGestureAction : suspend PointerInputScope.() -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // No onTap, onDoubleTap or onLongPress handlers are passed here.
        scope.detectTapGestures(
            onPress = PressGestureAction()
        )
    }
}

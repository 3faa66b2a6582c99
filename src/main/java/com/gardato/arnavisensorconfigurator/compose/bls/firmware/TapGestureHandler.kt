/*
 * Pointer-input block that runs detectTapGestures on the given scope and passes a new
 * TapPressHandler as onPress on each invocation.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.firmware

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TapGestureHandler : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(onPress = TapPressHandler())
    }
}

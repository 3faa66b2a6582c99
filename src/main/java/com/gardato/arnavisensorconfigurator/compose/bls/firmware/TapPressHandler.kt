/*
 * Press callback that TapGestureHandler passes to detectTapGestures; its body does nothing with
 * the scope or the press offset.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.firmware

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal class TapPressHandler : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
    }
}

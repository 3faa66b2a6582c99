/*
 * Press handler matching the onPress signature of detectTapGestures. It returns at once, without
 * waiting for release or cancellation.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal class PressGestureNoOp : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(p0: PressGestureScope, p1: Offset) = Unit
}

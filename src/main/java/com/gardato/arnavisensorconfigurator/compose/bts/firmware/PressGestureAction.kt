/*
 * Press handler that does nothing when a press starts, ignoring its scope and offset.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal class PressGestureAction : suspend PressGestureScope.(Offset) -> Unit {
    override suspend fun invoke(
        scope: PressGestureScope,
        offset: Offset
    ) {
    }
}

/*
 * Runs tap detection with an empty press handler, so presses here trigger no action.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectEmptyTaps() {
    detectTapGestures(onPress = {})
}

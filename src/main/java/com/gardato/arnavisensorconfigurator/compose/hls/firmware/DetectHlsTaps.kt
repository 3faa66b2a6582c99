/*
 * Runs tap detection with an empty press handler, so presses are handled but trigger no action.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.firmware

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectHlsTaps() = detectTapGestures(onPress = {})

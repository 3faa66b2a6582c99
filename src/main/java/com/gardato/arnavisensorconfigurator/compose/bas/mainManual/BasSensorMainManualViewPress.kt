/*
 * A private suspending press handler that ignores the press offset and returns at once, without
 * waiting for release.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.mainManual

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

private suspend fun PressGestureScope.BasSensorMainManualViewPress(offset: Offset) {
    // Do nothing
}

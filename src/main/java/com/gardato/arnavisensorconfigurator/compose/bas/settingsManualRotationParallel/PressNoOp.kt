/*
 * Supplies a suspend press handler on PressGestureScope that ignores the offset and does nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.onPressNoOp(offset: Offset) {}

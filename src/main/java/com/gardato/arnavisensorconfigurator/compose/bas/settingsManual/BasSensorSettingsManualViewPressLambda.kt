/*
 * Declares a suspend extension on PressGestureScope that receives the press offset and does
 * nothing with it.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManual

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.BasSensorSettingsManualViewPressLambda(offset: Offset) {
}

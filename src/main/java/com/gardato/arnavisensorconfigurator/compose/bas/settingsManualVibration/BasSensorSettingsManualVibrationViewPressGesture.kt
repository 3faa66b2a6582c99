package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualVibration

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

// Press handler that intentionally does nothing
suspend fun PressGestureScope.onPress(offset: Offset) {

}

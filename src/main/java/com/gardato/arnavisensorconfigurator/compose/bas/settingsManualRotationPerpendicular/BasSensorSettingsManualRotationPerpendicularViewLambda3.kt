/*
 * Keeps a private suspending press-gesture handler that ignores the given Offset entirely.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationPerpendicular

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

private val lambda3: suspend PressGestureScope.(Offset) -> Unit = {}

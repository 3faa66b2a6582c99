package com.gardato.arnavisensorconfigurator.compose.bas.firmware

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

/** Handles press detection without performing any action. */
internal data object BasSensorFirmwareViewPressAction {
    /**
     * Creates a function that handles press detection without performing any action.
     */
    operator fun invoke(): suspend PressGestureScope.(Offset) -> Unit = {}
}

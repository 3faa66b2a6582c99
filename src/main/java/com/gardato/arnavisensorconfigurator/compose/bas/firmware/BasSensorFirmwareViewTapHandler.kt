package com.gardato.arnavisensorconfigurator.compose.bas.firmware

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/** Handles tap gestures without performing any action. */
internal data object BasSensorFirmwareViewTapHandler {
    /**
     * Creates a function that handles tap gestures without performing any action.
     */
    operator fun invoke(): suspend PointerInputScope.() -> Unit = {
        detectTapGestures(
            onPress = { /*Empty*/ }
        )
    }
}

/*
 * Supplies a suspending press callback that ignores the press position and returns without doing
 * anything.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.welcome

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

object BasSensorWelcomePressHandler {

    suspend fun onPress(scope: PressGestureScope, offset: Offset) {
        // No-op
    }

}

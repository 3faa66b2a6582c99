/*
 * Singleton suspend press handler that takes the press gesture scope and the pressed offset.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucket

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal object BasSensorSettingsManualBucketViewPressLambda: suspend (PressGestureScope, Offset) -> Unit {
    /**
     * The body is empty: it never calls tryAwaitRelease and never reads the offset.
     */
    override suspend fun invoke(
        pressGestureScope: PressGestureScope,
        offset: Offset
    ) {
    }
}

package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Scrolls down a little and back to the top, marking the hint as shown.
internal suspend fun runScrollShowAnimation(
    isHaveScrollShowed: MutableState<Boolean>,
    scrollState: ScrollState
) {
    // Set before animating, so a cancelled run still counts as shown.
    isHaveScrollShowed.value = true
    // The offset is in pixels. The hint holds there 500 ms before returning.
    scrollState.animateScrollTo(100)
    delay(500)
    scrollState.animateScrollTo(0)
}

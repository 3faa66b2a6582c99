package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualVibration

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Scrolls down a little and back to show that the content is scrollable
suspend fun showScrollHint(isHaveScrollShowed: MutableState<Boolean>, scrollState: ScrollState) {
    // The flag is set before suspending, so a cancelled animation still counts as shown.
    isHaveScrollShowed.value = true
    // The offset is in pixels.
    scrollState.animateScrollTo(100)
    delay(500)
    scrollState.animateScrollTo(0)
}

package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucket

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class BasSensorSettingsManualBucketViewScrollLambda(private val isHaveScrollShowed: MutableState<Boolean>,private val scrollState: ScrollState,): suspend (CoroutineScope) -> Unit {
    // Marks the scroll hint as shown, then scrolls down a bit and back to the top.
    override suspend fun invoke(scope: CoroutineScope) {
            // Set before animating, so the hint counts as shown even if the scroll is cancelled.
            isHaveScrollShowed.value = true
            scrollState.animateScrollTo(100)
            // Scrolls 100 px down, pauses 500 ms, then returns to 0.
            delay(500)
            scrollState.animateScrollTo(0)
    }
}

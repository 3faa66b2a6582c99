package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationPerpendicular

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Briefly scrolls down and back to hint that the content is scrollable
private fun lambda5(
    isHaveScrollShowed: MutableState<Boolean>,
    scrollState: ScrollState
): suspend CoroutineScope.() -> Unit = {
        isHaveScrollShowed.value = true

        scrollState.animateScrollTo(100)
        delay(timeMillis = 500L)
        scrollState.animateScrollTo(0)
    }

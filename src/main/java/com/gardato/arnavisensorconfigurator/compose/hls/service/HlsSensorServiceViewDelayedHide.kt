/*
 * Suspends the calling coroutine for 3000 ms, then clears the given flag to false; if the
 * coroutine is cancelled during the delay, the flag keeps its value.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.service

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun HlsSensorServiceViewDelayedHide(
    isNeedAuthShow: MutableState<Boolean>
) {
    delay(3000)
    isNeedAuthShow.value = false
}

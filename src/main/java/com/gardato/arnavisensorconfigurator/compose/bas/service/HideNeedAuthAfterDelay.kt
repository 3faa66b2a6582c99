package com.gardato.arnavisensorconfigurator.compose.bas.service

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/**
 * Helper suspend function that waits for [delayMs] and then hides the "need auth" flag.
 */

suspend fun hideNeedAuthAfterDelay(isNeedAuthShow: MutableState<Boolean>, delayMs: Long = 3000L) {
    // If the coroutine is cancelled during the wait, the flag stays set.
    delay(delayMs)
    isNeedAuthShow.value = false
}

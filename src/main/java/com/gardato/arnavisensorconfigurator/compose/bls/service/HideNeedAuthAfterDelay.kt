/*
 * Suspends for 3000 ms, then clears isNeedAuthShow; if the coroutine is cancelled first, the flag
 * stays set.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.service

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

suspend fun hideNeedAuthAfterDelay(isNeedAuthShow: MutableState<Boolean>) {
    delay(3000)
    isNeedAuthShow.value = false
}

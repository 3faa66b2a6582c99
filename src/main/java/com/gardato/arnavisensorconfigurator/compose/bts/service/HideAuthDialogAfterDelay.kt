/*
 * Suspends for 3000 milliseconds, then clears the given flag to false.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.service

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

private suspend fun hideAuthDialogAfterDelay(isNeedAuthShow: MutableState<Boolean>) {
    delay(3000)
    isNeedAuthShow.value = false
}

/*
 * Waits 3000 ms and then clears the given flag; if the coroutine is cancelled during the wait, the
 * flag stays unchanged.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun hideAuthDialogAfterDelay(isNeedAuthShow: MutableState<Boolean>) {
    delay(3000)
    isNeedAuthShow.value = false
}

package com.gardato.arnavisensorconfigurator.compose.bms.service

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Waits 3000 ms, then clears the flag; if the coroutine is cancelled during the wait, the flag
 * stays set.
 */
internal suspend fun hideAuthDialogAfterDelay(isNeedAuthShow: MutableState<Boolean>) {
    delay(3000)
    isNeedAuthShow.value = false
}

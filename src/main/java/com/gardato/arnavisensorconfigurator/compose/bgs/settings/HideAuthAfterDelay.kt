/*
 * Waits, then hides the auth indicator by clearing the shared flag.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun HideAuthAfterDelay(isNeedAuthShow: MutableState<Boolean>) {
    // Three thousand milliseconds, three seconds; if the coroutine is cancelled here, the flag is
    // not reset.
    delay(3000)
    isNeedAuthShow.value = false
}

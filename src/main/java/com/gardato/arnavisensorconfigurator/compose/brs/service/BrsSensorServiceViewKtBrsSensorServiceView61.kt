/*
 * A suspend helper that must run inside a coroutine; it clears a boolean flag after a fixed wait.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.service

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Resets isNeedAuthShow after three seconds.
internal suspend fun BrsSensorServiceViewKtBrsSensorServiceView61(isNeedAuthShow: MutableState<Boolean>) {
  // If the coroutine is cancelled during the delay, the reset is skipped.
  delay(3000L)
  isNeedAuthShow.value = false
}

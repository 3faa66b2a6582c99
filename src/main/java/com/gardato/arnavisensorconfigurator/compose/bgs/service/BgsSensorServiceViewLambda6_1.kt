/*
 * Suspending action that clears isNeedAuthShow after waiting three seconds; the scope is unused.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.service

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class BgsSensorServiceViewLambda6_1(
  private val isNeedAuthShow: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // If the coroutine is cancelled during this wait, the flag stays set.
    delay(timeMillis = 3000L)
    isNeedAuthShow.value = false
  }
}

/*
 * Launches a coroutine on the IO dispatcher that only waits one second. Callers can join the
 * returned Job to use it as a pause.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun BgsSharedViewModel.otaProgramStep2Wait() = viewModelScope.launch(Dispatchers.IO) {
    delay(1000)
}

/*
 * Suspends the calling coroutine for one second before returning to its caller.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.delay

suspend fun otaProgramStep2Delay() {
    delay(1000)

}

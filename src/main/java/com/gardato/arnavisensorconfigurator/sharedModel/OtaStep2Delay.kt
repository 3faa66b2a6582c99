/*
 * Suspends the calling coroutine for 1000 ms without blocking its thread.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.delay

suspend fun otaStep2Delay() {
    delay(1000)
}

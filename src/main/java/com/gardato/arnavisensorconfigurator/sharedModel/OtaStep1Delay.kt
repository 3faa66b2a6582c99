/*
 * Suspends the calling coroutine for 1000 ms without blocking its thread.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.delay

suspend fun otaStep1Delay() {
    delay(1000)
}

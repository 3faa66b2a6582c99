/*
 * Suspends for 1000 ms, and it throws if the caller is cancelled meanwhile.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

internal suspend fun waitBeforeOtaStep2() {
    kotlinx.coroutines.delay(1000)
}

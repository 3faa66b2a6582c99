/*
 * Suspending wrapper that runs OTAProgramStep2 in the caller's coroutine.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

internal suspend fun BgsSharedViewModel.otaProgramStep2Start() {
    OTAProgramStep2()
}

/*
 * Suspending wrapper that runs OTAProgramStep3 in the caller's coroutine.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

internal suspend fun BgsSharedViewModel.otaProgramStep3Start() {
    OTAProgramStep3()
}

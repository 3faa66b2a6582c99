package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.delay

/**
 * Suspends for one second between OTA programming steps; cancelling the calling coroutine ends the
 * wait early.
 */
internal suspend fun otaProgramStep1Delay() = delay(1_000L)

package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.delay

/**
 * Second one-second OTA pause; it can also be cancelled along with its caller.
 */
internal suspend fun otaProgramStep2Delay() = delay(1_000L)

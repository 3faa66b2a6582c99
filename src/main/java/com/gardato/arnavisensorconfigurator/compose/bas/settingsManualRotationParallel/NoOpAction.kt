/*
 * Holds a shared lambda that takes nothing and does nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel

internal val NoOpAction: () -> Unit = { }

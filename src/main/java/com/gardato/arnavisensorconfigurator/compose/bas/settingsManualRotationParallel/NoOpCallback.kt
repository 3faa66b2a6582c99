/*
 * Defines an empty anonymous function usable wherever a no-argument callback is expected.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel

internal val NoOpCallback = fun() { }

/*
 * Keeps another private no-argument callback whose body is empty, doing nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationPerpendicular

private val lambda2: () -> Unit = {}

/*
 * Keeps a private callback that takes nothing and does nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationPerpendicular

private val lambda1: () -> Unit = {}

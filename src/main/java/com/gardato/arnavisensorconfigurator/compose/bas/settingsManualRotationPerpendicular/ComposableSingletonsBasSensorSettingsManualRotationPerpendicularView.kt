/*
 * Keeps composable lambdas, created once with this object, that each render
 * BasSensorSettingsManualRotationPerpendicularView without arguments.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationPerpendicular

import androidx.compose.runtime.Composable

internal object ComposableSingletonsBasSensorSettingsManualRotationPerpendicularView {
  val lambda1: (@Composable () -> Unit) = @Composable {  BasSensorSettingsManualRotationPerpendicularView() }

  /**
   * Same content as lambda1, but a distinct lambda instance.
   */
  val lambda2: (@Composable () -> Unit) = @Composable {  BasSensorSettingsManualRotationPerpendicularView() }
}

/*
 * Keeps two fixed composable lambdas in one singleton object, so each is created once and reused
 * rather than rebuilt at every use.
 */
package com.gardato.arnavisensorconfigurator.compose.deviceConnection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsDeviceConnectionView {

  /**
   * The RowScope receiver lets this label fill a row-shaped content slot.
   */
  val lambda1: @Composable RowScope.() -> Unit = {
    Text(
      "Отмена",
      color = Color.White,
      fontSize = 14.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * Shows DeviceConnectionView with its default arguments.
   */
  val lambda2: @Composable () -> Unit = {
    DeviceConnectionView()
  }
}

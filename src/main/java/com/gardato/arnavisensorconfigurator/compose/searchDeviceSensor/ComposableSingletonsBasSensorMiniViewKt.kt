/*
 * Holds two composable lambdas, each built once and shared, that draw BasSensorMiniView with every
 * default.
 */
package com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor

import androidx.compose.runtime.Composable

@Suppress("unused", "UnusedFunction", "UnusedReceiverParameter")
internal object `ComposableSingletons$BasSensorMiniViewKt` {
  val `lambda-1`:
      @Composable () -> Unit = @Composable { BasSensorMiniView() }

  /**
   * Same call as lambda-1, so both render alike.
   */
  val `lambda-2`:
      @Composable () -> Unit = @Composable { BasSensorMiniView() }
}

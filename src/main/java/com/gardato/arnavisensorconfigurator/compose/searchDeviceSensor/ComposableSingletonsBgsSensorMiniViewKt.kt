/*
 * Holds two composable lambdas, each built once and shared, that draw BgsSensorMiniView.
 */
package com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor

import androidx.compose.runtime.Composable

@Suppress("unused", "UnusedFunction", "UnusedReceiverParameter")
internal object `ComposableSingletons$BgsSensorMiniViewKt` {
  val `lambda-1`:
      @Composable () -> Unit = @Composable { BgsSensorMiniView() }

  /**
   * Differs from lambda-1 only by passing connected = true instead of the default.
   */
  val `lambda-2`:
      @Composable () -> Unit = @Composable { BgsSensorMiniView(connected = true) }
}

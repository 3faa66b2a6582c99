package com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor

import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.data.BlsDeviceMiniData

@Suppress("unused", "UnusedFunction", "UnusedReceiverParameter")
internal object `ComposableSingletons$BlsSensorMiniViewKt` {
  val `lambda-1`:
      @Composable () -> Unit = @Composable { BlsSensorMiniView() }

  /**
   * Supplies a device built from 23.0 and connected = true, unlike lambda-1, which relies on every
   * default.
   */
  val `lambda-2`:
      @Composable () -> Unit = @Composable { BlsSensorMiniView(device = BlsDeviceMiniData(23.0),
      connected = true) }
}

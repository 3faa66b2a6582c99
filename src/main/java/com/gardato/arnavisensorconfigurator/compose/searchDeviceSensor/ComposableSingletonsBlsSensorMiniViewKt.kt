package com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor

import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.data.BlsDeviceMiniData

@Suppress("unused", "UnusedFunction", "UnusedReceiverParameter")
internal object `ComposableSingletons$BlsSensorMiniViewKt` {
  val `lambda-1`:
      @Composable () -> Unit = @Composable { BlsSensorMiniView() }

  /**
   * Supplies data built from 23.0, unlike lambda-1, which relies on every default.
   */
  val `lambda-2`:
      @Composable () -> Unit = @Composable { BlsSensorMiniView(data = BlsDeviceMiniData(23.0)) }
}

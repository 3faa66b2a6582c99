package com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor

import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.data.HlsDeviceMiniData

@Suppress("unused", "UnusedFunction", "UnusedReceiverParameter")
internal object `ComposableSingletons$HlsSensorMiniViewKt` {
  val `lambda-1`:
      @Composable () -> Unit = @Composable { HlsSensorMiniView() }

  /**
   * Sample with data from a device at 23.0 and the other parameters at their defaults, while
   * lambda-1 keeps defaults.
   */
  val `lambda-2`:
      @Composable () -> Unit = @Composable { HlsSensorMiniView(data = HlsDeviceMiniData(23.0)) }
}

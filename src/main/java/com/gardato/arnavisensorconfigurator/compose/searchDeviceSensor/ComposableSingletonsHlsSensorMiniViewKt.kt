package com.gardato.arnavisensorconfigurator.compose.searchDeviceSensor

import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.data.HlsDeviceMiniData

@Suppress("unused", "UnusedFunction", "UnusedReceiverParameter")
internal object `ComposableSingletons$HlsSensorMiniViewKt` {
  val `lambda-1`:
      @Composable () -> Unit = @Composable { HlsSensorMiniView() }

  /**
   * Same sample as the Bls variant: a device from 23.0 and connected = true, while lambda-1 keeps
   * defaults.
   */
  val `lambda-2`:
      @Composable () -> Unit = @Composable { HlsSensorMiniView(device = HlsDeviceMiniData(23.0),
      connected = true) }
}

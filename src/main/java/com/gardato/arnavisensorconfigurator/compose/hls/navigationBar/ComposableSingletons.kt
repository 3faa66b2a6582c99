/*
 * Holds one reusable composable lambda that renders HlsSensorNavigationBarView with no arguments.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.navigationBar

import androidx.compose.runtime.Composable

object `ComposableSingletons$HlsSensorNavigationBarViewKt` {
  internal var lambda_1: @Composable () -> Unit =
      @Composable {
        HlsSensorNavigationBarView()
      }
}

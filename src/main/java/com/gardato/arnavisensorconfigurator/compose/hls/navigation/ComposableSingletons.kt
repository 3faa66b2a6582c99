/*
 * Holds one reusable composable lambda that renders HlsSensorNavigationView.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.navigation

import android.app.Application
import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

object `ComposableSingletons$HlsSensorNavigationViewKt` {
  internal var lambda_1: @Composable () -> Unit =
      @Composable {
        // Each call builds a new HlsSharedViewModel around an Application constructed right here.
        HlsSensorNavigationView(HlsSharedViewModel(Application()))
      }
}

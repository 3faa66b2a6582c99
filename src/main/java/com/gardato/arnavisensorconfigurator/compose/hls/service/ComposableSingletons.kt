/*
 * Holds three reusable composable lambdas with identical bodies, each rendering
 * HlsSensorServiceView with its own newly built HlsSharedViewModel.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.service

import android.app.Application
import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

object `ComposableSingletons$HlsSensorServiceViewKt` {
  /**
   * Each lambda is an internal var, so code in the same module can replace it.
   */
  internal var lambda_1: @Composable () -> Unit =
      @Composable {
        HlsSensorServiceView(HlsSharedViewModel(Application()))
      }
  internal var lambda_2: @Composable () -> Unit =
      @Composable {
        HlsSensorServiceView(HlsSharedViewModel(Application()))
      }
  internal var lambda_3: @Composable () -> Unit =
      @Composable {
        HlsSensorServiceView(HlsSharedViewModel(Application()))
      }
}

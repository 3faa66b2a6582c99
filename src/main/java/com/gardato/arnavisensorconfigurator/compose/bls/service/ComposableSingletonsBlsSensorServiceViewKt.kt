package com.gardato.arnavisensorconfigurator.compose.bls.service

import android.app.Application
import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

// Shared composable lambdas that render the service view with a fresh view model and default arguments
@Suppress("ComposableLambdaName", "ComposableLambdaParameterNaming", "ComposableLambdaParameterPosition")
object ComposableSingletonsBlsSensorServiceViewKt {
  /**
   * Every run builds a new Application and view model, so no state carries over between calls or
   * between these three identical lambdas.
   */
  internal val lambda_1: @Composable () -> Unit = {
    BlsSensorServiceView(BlsSharedViewModel(Application()))
  }

  internal val lambda_2: @Composable () -> Unit = {
    BlsSensorServiceView(BlsSharedViewModel(Application()))
  }

  internal val lambda_3: @Composable () -> Unit = {
    BlsSensorServiceView(BlsSharedViewModel(Application()))
  }
}

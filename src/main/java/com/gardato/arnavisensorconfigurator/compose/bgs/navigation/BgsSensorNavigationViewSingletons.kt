package com.gardato.arnavisensorconfigurator.compose.bgs.navigation

import android.app.Application
import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel

/**
 * Held in an object, so the composable lambda is created once and reused by every caller.
 */
object BgsSensorNavigationViewSingletons {
  // Shows the navigation view with a standalone view model.
  val lambda1: @Composable () -> Unit = {
    BgsSensorNavigationView(BgsSharedViewModel(Application()))
  }
}

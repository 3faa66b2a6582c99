/*
 * Holds a composable lambda that renders BrsSensorNavigationView with a BrsSharedViewModel built
 * from a new Application instance.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.navigation

import android.app.Application
import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel

internal object ComposableSingletonsBrsSensorNavigationViewKt {
  val lambda1: @Composable () -> Unit = {
    BrsSensorNavigationView(
				BrsSharedViewModel(Application())
			)
  }
}

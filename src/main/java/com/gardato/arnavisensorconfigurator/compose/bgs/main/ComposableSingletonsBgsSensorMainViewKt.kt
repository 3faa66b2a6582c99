/*
 * Keeps composable lambdas as fields of a single object, so callers share one instance of each.
 * The first is row content drawing a green back arrow. The other three render BgsSensorMainView.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.main

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel

internal object `ComposableSingletons$BgsSensorMainViewKt` {
  internal var lambda_1: @Composable RowScope.() -> Unit = @Composable {
    // contentDescription is null, so accessibility services announce nothing for this icon.
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = null,
      tint = colorResource(com.gardato.arnavisensorconfigurator.R.color.green)
    )
  }

  /**
   * Each call creates a new BgsSharedViewModel around a freshly constructed Application and does
   * not remember it. These lambdas therefore share no view model with each other or with the app.
   */
  internal var lambda_2: @Composable () -> Unit = @Composable {
    BgsSensorMainView(BgsSharedViewModel(Application()))
  }

  internal var lambda_3: @Composable () -> Unit = @Composable {
    BgsSensorMainView(BgsSharedViewModel(Application()))
  }

  internal var lambda_4: @Composable () -> Unit = @Composable {
    BgsSensorMainView(BgsSharedViewModel(Application()))
  }
}

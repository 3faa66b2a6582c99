/*
 * Holds composable lambdas as fields of one object, so every reference reuses the same instance.
 * The first draws a green 15sp label as row content, such as a button body. The other three each
 * render BgsSensorFirmwareView.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel

internal object `ComposableSingletons$BgsSensorFirmwareViewKt` {
  internal var lambda_1: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Выбрать файл",
      fontSize = 15.sp,
      color = colorResource(com.gardato.arnavisensorconfigurator.R.color.green)
    )
  }

  /**
   * Each invocation builds a new BgsSharedViewModel on a freshly constructed Application rather
   * than on one supplied by a running app.
   */
  internal var lambda_2: @Composable () -> Unit = @Composable {
    BgsSensorFirmwareView(BgsSharedViewModel(Application()))
  }

  internal var lambda_3: @Composable () -> Unit = @Composable {
    BgsSensorFirmwareView(BgsSharedViewModel(Application()))
  }

  internal var lambda_4: @Composable () -> Unit = @Composable {
    BgsSensorFirmwareView(BgsSharedViewModel(Application()))
  }
}

/*
 * Holds fixed composable lambdas for the firmware screen: one draws a green 15sp text label inside
 * a row, and the others each show BasSensorFirmwareView. Keeping them as object fields means each
 * lambda is created once and then reused.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.firmware

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

object `ComposableSingletons$BasSensorFirmwareViewKt` {
  // Content of the file picker button
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Text(
      text = "\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0444\u0430\u0439\u043b",
      color = colorResource(R.color.green),
      fontSize = 15.sp
    )
  }

  /**
   * Each composition of this body constructs a new BasSharedViewModel on a bare Application(), so
   * no view model state is kept from one call to the next.
   */
  internal val lambda_2: @Composable () -> Unit = {
    BasSensorFirmwareView(BasSharedViewModel(Application()))
  }

  /**
   * Same content as lambda_2.
   */
  internal val lambda_3: @Composable () -> Unit = {
    BasSensorFirmwareView(BasSharedViewModel(Application()))
  }

  /**
   * Same content as lambda_2.
   */
  internal val lambda_4: @Composable () -> Unit = {
    BasSensorFirmwareView(BasSharedViewModel(Application()))
  }
}

/*
 * Keeps composable lambdas for the BAS sensor service screen as static fields of one object. One
 * renders 15 sp text in the text1 color inside a RowScope. The other three each build a fresh
 * BasSharedViewModel on a new Application and render BasSensorServiceView with it.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.service

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

/**
 * Composable lambdas of the BAS sensor service view, held as singletons.
 */
object ComposableSingletonsBasSensorServiceView {
  // Content of the sensor manual button
  @JvmField
  val lambda_1: @Composable (RowScope) -> Unit = { 
    Text(
      text = "Руководство датчика BAS v6", 
      color = colorResource(R.color.text1), 
      fontSize = 15.sp 
    )
  }

  // Previews built on a bare Application
  @JvmField
  val lambda_2: @Composable () -> Unit = {
    val fakeViewModel = BasSharedViewModel(Application())
    BasSensorServiceView(fakeViewModel)
  }

  /**
   * Same body as lambda_2, and each call constructs its own view model, so nothing is shared
   * between the lambdas.
   */
  @JvmField
  val lambda_3: @Composable () -> Unit = {
    val fakeViewModel = BasSharedViewModel(Application())
    BasSensorServiceView(fakeViewModel)
  }


  /**
   * Third copy of that body, with no state tied to the other two.
   */
  @JvmField
  val lambda_4: @Composable () -> Unit = {
    val fakeViewModel = BasSharedViewModel(Application())
    BasSensorServiceView(fakeViewModel)
  }
}

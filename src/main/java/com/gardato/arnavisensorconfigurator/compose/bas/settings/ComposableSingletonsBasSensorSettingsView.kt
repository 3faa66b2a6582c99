/*
 * Mirrors the service-screen object for BAS sensor settings, keeping its lambdas as static fields.
 * One draws the save label at 16 sp in the text1 color within a RowScope. Three others each create
 * a new BasSharedViewModel over a bare Application and pass it to BasSensorSettingsView.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

/**
 * Composable lambdas of the BAS sensor settings view, held as singletons.
 */
object ComposableSingletonsBasSensorSettingsView {
  // Content of the save button
  @JvmField
  val lambda_1: @Composable (RowScope) -> Unit = { 
    Text(
      text = "СОХРАНИТЬ", 
      color = colorResource(R.color.text1), 
      fontSize = 16.sp 
    )
  }

  // Previews built on a bare Application
  @JvmField
  val lambda_2: @Composable () -> Unit = {
    val fakeViewModel = BasSharedViewModel(Application())
    BasSensorSettingsView(fakeViewModel)
  }

  /**
   * Matches lambda_2, and every invocation builds a separate view model, so no state carries over
   * between calls.
   */
  @JvmField
  val lambda_3: @Composable () -> Unit = {
    val fakeViewModel = BasSharedViewModel(Application())
    BasSensorSettingsView(fakeViewModel)
  }


  /**
   * Another identical copy, independent of lambda_2 and lambda_3.
   */
  @JvmField
  val lambda_4: @Composable () -> Unit = {
    val fakeViewModel = BasSharedViewModel(Application())
    BasSensorSettingsView(fakeViewModel)
  }
}

/*
 * Keeps composable content as fixed vals of one singleton object, so each lambda instance is built
 * once and then reused. One lambda draws a green text label. The other two render
 * BasSensorSettingsManualView in ANGLE mode, each with a single sample element.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManual

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.data.BasManualType
import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement

internal object ComposableSingletonsBasSensorSettingsManualViewKt {
  /**
   * Runs with RowScope as receiver, so it can only be placed in a Row-based slot. Its colour comes
   * from the green colour resource.
   */
  val lambda1: @Composable RowScope.() -> Unit = { Text(text = "Назад", color = colorResource(R.color.green), fontSize = 15.sp) }

  /**
   * Sample with one element keyed item1: highlight offset (100, 800), size 400 by 200, description
   * triangle at bottom right.
   */
  val lambda2: @Composable () -> Unit = {
      BasSensorSettingsManualView(manualMode = BasManualType.ANGLE,
      elements = listOf("item1" to TrainingModeElement(highlightPosition = Offset(x = 100f, y = 800f),
      highlightSize = IntSize(width = 400, height = 200), description = "Description ",
      descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT)))
  }

  /**
   * Same view, but the highlight is at (100, 100), the size is 200 by 200 and the triangle is at
   * top right.
   */
  val lambda3: @Composable () -> Unit = {
      BasSensorSettingsManualView(manualMode = BasManualType.ANGLE,
      elements = listOf("item1" to TrainingModeElement(highlightPosition = Offset(x = 100f, y = 100f),
      highlightSize = IntSize(width = 200, height = 200), description = "Description",
      descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_RIGHT)))
  }
}

/*
 * Keeps four composable lambdas as vals of one object, so each is built once and the same instance
 * is reused. Two render text captions inside a row, and two render BasSensorMainManualView with
 * one sample element.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.mainManual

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

internal object ComposableSingletonsBasSensorMainManualView {
  /**
   * A caption at 15sp in the green color resource; the color is resolved each time the lambda
   * composes.
   */
  internal val lambda1: @Composable RowScope.() -> Unit = {
    Text(text = "Назад", color = colorResource(id = R.color.green), fontSize = 15.sp)
  }

  /**
   * Same as lambda1 except for the text and the text1 color.
   */
  internal val lambda2: @Composable RowScope.() -> Unit = {
    Text(text = "Далее", color = colorResource(id = R.color.text1), fontSize = 15.sp)
  }

  /**
   * ANGLE mode with one element keyed "item1": offset (100, 100), size 200 by 200, triangle at
   * TOP_CENTER.
   */
  internal val lambda3: @Composable () -> Unit = {
    BasSensorMainManualView(manualMode = BasManualType.ANGLE, elements = arrayListOf("item1" to TrainingModeElement(Offset(x = 100f, y = 100f), IntSize(width = 200, height = 200), description = "Description", descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_CENTER)))
  }

  /**
   * Same arguments as lambda3, but each call builds a new list.
   */
  internal val lambda4: @Composable () -> Unit = {
    BasSensorMainManualView(manualMode = BasManualType.ANGLE, elements = arrayListOf("item1" to TrainingModeElement(Offset(x = 100f, y = 100f), IntSize(width = 200, height = 200), description = "Description", descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_CENTER)))
  }
}

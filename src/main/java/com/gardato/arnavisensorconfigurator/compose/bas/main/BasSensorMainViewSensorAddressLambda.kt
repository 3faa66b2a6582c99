/*
 * Adds a highlight for the sensor address under the key "sensorAddress", taking its position in
 * root and its size from the given layout coordinates. It acts only while the manual is shown and
 * detectionModeValue is positive. The hint points from TOP_RIGHT with sort 0.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class BasSensorMainViewSensorAddressLambda(
  private val manualElements: MutableMap<String, TrainingModeElement>,
  private val sharedUiState: State<BasSensorSharedState>,
  ) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor) {
            // The test is strictly greater than 0, so mode 0 or a negative value adds no entry and
            // leaves any old one in place.
            if (sharedUiState.value.detectionModeValue > 0) {
                manualElements += "sensorAddress" to TrainingModeElement(
                    highlightPosition = it.positionInRoot(), highlightSize = it.size, description = "MAC-адрес датчика с иконко\u0438\u0306 быстрого копирования.",
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_RIGHT, sort = 0
                )
            }
        }
    }
}

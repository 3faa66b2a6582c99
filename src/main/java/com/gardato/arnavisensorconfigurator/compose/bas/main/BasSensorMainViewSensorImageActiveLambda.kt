/*
 * Records the sensor image's position in root and its size under the key "sensorImage" when the
 * manual is shown and detectionModeValue is positive. The key matches the one
 * BasSensorMainViewSensorImageLambda writes, so if both feed the same map, the later call replaces
 * the earlier entry.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

private class BasSensorMainViewSensorImageActiveLambda(
  private val manualElements: MutableMap<String, TrainingModeElement>,
  private val sharedUiState: State<BasSensorSharedState>,
  ) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor) {
            // Mode 0 or below writes nothing here.
            if (sharedUiState.value.detectionModeValue > 0) {
                manualElements += "sensorImage" to TrainingModeElement(
                    highlightPosition = it.positionInRoot(), highlightSize = it.size, description = "Анимированны\u0438\u0306 индикатор положения датчика.",
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_LEFT, sort = 3
                )
            }
        }
    }
}

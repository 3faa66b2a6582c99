/*
 * Stores a highlight for the sensor image under the key "sensorImage" whenever the manual is
 * shown, using the position in root and size from the given layout coordinates. Whatever
 * detectionModeValue holds, the entry gets the same description, a TOP_LEFT pointer and sort 3.
 * Unlike the address and state-value entries, this one therefore also appears in mode 0.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class BasSensorMainViewSensorImageLambda(
  private val manualElements: MutableMap<String, TrainingModeElement>,
  private val sharedUiState: State<BasSensorSharedState>,
  ) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor) {
            // For example, modes 0 and 3 yield equal elements; only the coordinates passed in
            // differ between calls.
            val newElement = if (sharedUiState.value.detectionModeValue == 0) {
                TrainingModeElement(
                    highlightPosition = it.positionInRoot(), highlightSize = it.size, description = "Анимированны\u0438\u0306 индикатор положения датчика.",
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_LEFT, sort = 3
                )
            } else {
                TrainingModeElement(
                    highlightPosition = it.positionInRoot(), highlightSize = it.size, description = "Анимированны\u0438\u0306 индикатор положения датчика.",
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_LEFT, sort = 3
                )
            }
            manualElements += "sensorImage" to newElement
        }
    }
}

/*
 * Adds a highlight for the state value indicator under the key "stateValue" while the manual is
 * shown and detectionModeValue is positive, taking its position in root and its size from the
 * layout coordinates.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.data.TrainingModeScrollDirection
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class BasSensorMainViewStateValueLambda(
  private val manualElements: MutableMap<String, TrainingModeElement>,
  private val sharedUiState: State<BasSensorSharedState>,
  ) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor) {
            if (sharedUiState.value.detectionModeValue > 0) {
                // Unlike the other entries here, this one also sets scrollDirection to UP,
                // alongside a TOP_RIGHT pointer and sort 1. As with the others, a repeat call just
                // replaces the entry under the same key.
                manualElements += "stateValue" to TrainingModeElement(
                    highlightPosition = it.positionInRoot(), highlightSize = it.size, description = "Индикатор сработки датчика с динамическо\u0438\u0306 иконко\u0438\u0306.",
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_RIGHT, sort = 1, scrollDirection = TrainingModeScrollDirection.UP
                )
            }
        }
    }
}

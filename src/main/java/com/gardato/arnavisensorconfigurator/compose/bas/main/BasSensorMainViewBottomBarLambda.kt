/*
 * Records the bottom bar's position in root and its size as a training-mode element under the key
 * "bottomBar" in a caller-supplied map. Each invoke reads the shared sensor state afresh.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class BasSensorMainViewBottomBarLambda(
  private val manualElements: MutableMap<String, TrainingModeElement>,
  private val sharedUiState: State<BasSensorSharedState>,
  ) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        // Nothing is removed when the flag is off, so an entry written earlier stays in the map.
        if (sharedUiState.value.isShowManualSensor) {
            // Only exactly 0 qualifies; a mode of 1 or -1 adds nothing here.
            if (sharedUiState.value.detectionModeValue == 0) {
                // Assigning to a fixed key replaces any earlier entry, so repeated calls keep only
                // the latest position.
                manualElements += "bottomBar" to TrainingModeElement(
                    highlightPosition = it.positionInRoot(), highlightSize = it.size, description = "Три основных рабочих экрана.\nПереключение осуществляется вкладками.",
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_TRIPLE, sort = 1
                )
            }
        }
    }
}

/*
 * Stores the position and size of the detection-mode indicator as a TrainingModeElement under the
 * key detectionModeValue in the shared map. An entry is written only while isShowManualSensor is
 * true and detectionModeValue is positive. At zero or below, nothing is added and any earlier
 * entry stays as it was.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class DetectionModeLayoutCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor && sharedUiState.value.detectionModeValue > 0) {
            // Uses sort 0, the same value as the battery and signal callbacks. No scrollDirection
            // is passed, so the TrainingModeElement default applies.
            manualElements["detectionModeValue"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                description = "Индикатор режима работы с динамическо\u0438\u0306 иконко\u0438\u0306.",
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_RIGHT,
                sort = 0
            )
        }
    }
}

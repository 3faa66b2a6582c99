/*
 * Stores the on-screen position and size of the trigger-state indicator as a TrainingModeElement
 * under stateValue in the shared map. It is written only while isShowManualSensor is true and
 * detectionModeValue is positive.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class StateValueLayoutCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor && sharedUiState.value.detectionModeValue > 0) {
            // Sort is 1, shared with the temperature and use-counter callbacks, and no
            // scrollDirection is given. Each call overwrites this key with the latest coordinates;
            // when the condition fails, the old entry remains.
            manualElements["stateValue"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                description = "Индикатор сработки датчика с динамическо\u0438\u0306 иконко\u0438\u0306.",
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_RIGHT,
                sort = 1
            )
        }
    }
}

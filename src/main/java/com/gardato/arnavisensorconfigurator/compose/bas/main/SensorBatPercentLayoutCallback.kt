/*
 * Records the laid-out position and size of the battery voltage and charge indicator as a
 * TrainingModeElement in the shared map, keyed sensorBatPercentValue. Like most callbacks in this
 * package, it requires both isShowManualSensor and a detectionModeValue above zero.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class SensorBatPercentLayoutCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor && sharedUiState.value.detectionModeValue > 0) {
            // Each call replaces the entry under this key, so highlightPosition holds the pixel
            // offset from the root layout at the last call. Sort is 0 and scrollDirection is left
            // at its default.
            manualElements["sensorBatPercentValue"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                description = "Напряжение элемента питания и уровень заряда в %. При снижении напряжения до 3.3В зелены\u0438\u0306 цвет индикатора сменяется красным.",
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_RIGHT,
                sort = 0
            )
        }
    }
}

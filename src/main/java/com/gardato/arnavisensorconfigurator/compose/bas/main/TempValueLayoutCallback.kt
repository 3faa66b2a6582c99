/*
 * Records the temperature readout's root-relative position and pixel size as a TrainingModeElement
 * keyed tempValue in the shared map. It is gated, like most callbacks here, on isShowManualSensor
 * and a positive detectionModeValue.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.data.TrainingModeScrollDirection
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class TempValueLayoutCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor && sharedUiState.value.detectionModeValue > 0) {
            // This entry pairs a BOTTOM_RIGHT triangle with scroll direction DOWN. The angle-value
            // button also sets DOWN, with BOTTOM_LEFT. Sort is 1. Repeated calls overwrite the
            // same key rather than adding entries.
            manualElements["tempValue"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                description = "Текущая температура датчика.",
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT,
                sort = 1,
                scrollDirection = TrainingModeScrollDirection.DOWN
            )
        }
    }
}

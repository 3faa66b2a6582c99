/*
 * Records the calibration button's on-screen bounds for the training overlay, under the same
 * visibility condition as AngleValuePlacement. Each layout pass that meets the condition replaces
 * the earlier entry with fresh coordinates.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.data.TrainingModeScrollDirection
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class CalibrationButtonPlacement(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        // The caption "Кнопка калибровки." is fixed for every positive mode, including 4 and 5,
        // where the button label reads reset revolutions.
        if (sharedUiState.value.isShowManualSensor && sharedUiState.value.detectionModeValue > 0) {
            // This key differs from the readout's "angleValue", so both entries can exist in the
            // map together.
            manualElements["angleValueBtn"] = TrainingModeElement(
                coordinates.positionInRoot(),
                coordinates.size,
                null,
                "Кнопка калибровки.",
                TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT,
                2,
                TrainingModeScrollDirection.DOWN,
            )
        }
    }
}

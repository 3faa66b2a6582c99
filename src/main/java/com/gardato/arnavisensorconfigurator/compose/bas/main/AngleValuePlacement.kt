/*
 * Records where the angle readout sits on screen so the training overlay can point at it. An
 * instance is passed as a layout-coordinates callback. Each time it runs while the manual is shown
 * and a detection mode is set, it overwrites the "angleValue" entry in the shared manualElements
 * map with the current root position, size and caption.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.data.TrainingModeScrollDirection
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class AngleValuePlacement(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        // Mode 0 or a hidden manual skips the write, so any earlier entry stays in the map
        // unchanged.
        if (sharedUiState.value.isShowManualSensor && sharedUiState.value.detectionModeValue > 0) {
            manualElements["angleValue"] = TrainingModeElement(
                coordinates.positionInRoot(),
                coordinates.size,
                null,
                if (sharedUiState.value.detectionModeValue ==
                    (1 shl 5))
                    "Индикатор текущих оборотов в минуту."
                else
                    "Индикатор текущего угла наклона датчика.",
                TrainingModeDescriptionTrianglePosition.BOTTOM_RIGHT,
                1,
                TrainingModeScrollDirection.DOWN,
            )
        }
    }
}

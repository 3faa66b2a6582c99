/*
 * Records where the angle-value button was laid out, as a TrainingModeElement in a map shared with
 * the other layout callbacks of this screen. It checks only isShowManualSensor. Every other layout
 * callback here also requires detectionModeValue above zero, so this entry can be added while
 * those are not.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.data.TrainingModeScrollDirection
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class AngleValueButtonLayoutCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor) {
            // A fixed key means each call overwrites the previous entry, keeping only the latest
            // position and size. When the flag is false, an existing entry is left in place rather
            // than removed.
            manualElements["angleValueBtn"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                description = "Кнопка калибровки.",
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_LEFT,
                sort = 2,
                scrollDirection = TrainingModeScrollDirection.DOWN
            )
        }
    }
}

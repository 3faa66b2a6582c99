/*
 * Saves the layout bounds of the use counter as a TrainingModeElement keyed useCounter in the map
 * shared by this screen's layout callbacks. It does so only while the manual flag is set and
 * detectionModeValue is above zero.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.data.TrainingModeScrollDirection
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class UseCounterLayoutCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor && sharedUiState.value.detectionModeValue > 0) {
            // Here a TOP_RIGHT triangle is combined with scroll direction DOWN, while the other
            // TOP_RIGHT entries leave scrollDirection at its default. Sort is 1. When the
            // condition is false, nothing is written and a previously stored entry for this key is
            // kept.
            manualElements["useCounter"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                description = "Счетчик моточасов. Обновляется каждые 5 сек, когда датчик находится в состоянии сработки.",
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_RIGHT,
                sort = 1,
                scrollDirection = TrainingModeScrollDirection.DOWN
            )
        }
    }
}

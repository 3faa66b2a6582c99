/*
 * Layout callback that records the save button's root position and size under a fixed key in the
 * shared element map. The entry also holds a plain-text description and a pointer at the bottom
 * centre.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

/** Registers the save button for the training-mode overlay. */
internal class SaveButtonPositionCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        // Unlike the advert field callbacks, this one registers only when detection mode is
        // exactly zero. Its sort of 1 also differs from their 0.
        if (sharedUiState.value.isShowManualSensor && sharedUiState.value.detectionModeValue == 0) {
            manualElements["saveBtn"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                description = "Кнопка сохранения настроек.",
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER,
                sort = 1
            )
        }
    }
}

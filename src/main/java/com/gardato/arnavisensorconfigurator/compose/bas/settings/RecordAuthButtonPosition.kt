/*
 * Layout callback that records where the auth button sits in the root, so training mode can
 * highlight it with a description. It writes into the shared manualElements map under the
 * "authBtn" key, so each later layout pass replaces the previous entry.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class RecordAuthButtonPosition(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>,
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        // Records only when detectionModeValue is 0 and the manual is shown; otherwise any earlier
        // entry stays in the map.
        if (sharedUiState.value.detectionModeValue == 0 && sharedUiState.value.isShowManualSensor) {
            manualElements["authBtn"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                description = "Иконка авторизации и блокировки настроек. Пароль по умолчанию 00000000 (8 нулей)",
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_LEFT,
                sort = 0,
            )
        }
    }
}

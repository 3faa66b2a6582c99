/*
 * Builds a positioning callback that registers the delay-off field as a training-mode highlight.
 * While the manual sensor view is shown, each layout pass records the field's root position and
 * size in the shared map, together with a two-part description. When it is hidden, the map is left
 * untouched, so any earlier entry stays.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.data.TrainingModeScrollDirection
import com.gardato.arnavisensorconfigurator.state.BasSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal fun DelayOffValueElementPlacement(
    manualElements: MutableMap<String, TrainingModeElement>,
    sharedUiState: State<BasSensorSharedState>,
    settingsUiState: State<BasSensorSettingsViewState>,
    greenColor: Color,
): (LayoutCoordinates) -> Unit = { coordinates ->
    if (sharedUiState.value.isShowManualSensor) {
        // The fixed key "delayOffValue" makes repeated layout passes overwrite the entry instead
        // of adding new ones. Triangle position, sort 0 and downward scroll are the same in every
        // case.
        manualElements["delayOffValue"] = TrainingModeElement(
            highlightPosition = coordinates.positionInRoot(),
            highlightSize = coordinates.size,
            annotatedDescription = buildAnnotatedString {
                // Mode 9 selects the alternate sentence and every other mode gets the default one.
                // Both end with the same green-coloured state name, so only the plain part
                // differs.
                if (settingsUiState.value.detectionModeSelected == 9) {
                    withStyle(SpanStyle()) {
                        append("Минимальный порог длительности бездействия ковша для перехода в состояние ")
                    }
                    withStyle(SpanStyle(color = greenColor)) {
                        append("«нет сработки».")
                    }
                } else {
                    withStyle(SpanStyle()) {
                        append("Минимальный порог длительности бездействия датчика для перехода в состояние ")
                    }
                    withStyle(SpanStyle(color = greenColor)) {
                        append("«нет сработки».")
                    }
                }
            },
            descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER,
            sort = 0,
            scrollDirection = TrainingModeScrollDirection.DOWN
        )
    }
}

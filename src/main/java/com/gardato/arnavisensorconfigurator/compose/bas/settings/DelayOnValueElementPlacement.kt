/*
 * Builds a positioning callback that registers the delay-on field as a training-mode highlight.
 * While the manual sensor view is shown, each layout pass records the field's root position and
 * size in the shared map, with a description chosen by detection mode. When it is hidden, the map
 * is left untouched and earlier entries remain.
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

internal fun DelayOnValueElementPlacement(
    manualElements: MutableMap<String, TrainingModeElement>,
    sharedUiState: State<BasSensorSharedState>,
    settingsUiState: State<BasSensorSettingsViewState>,
    greenColor: Color,
): (LayoutCoordinates) -> Unit = { coordinates ->
    if (sharedUiState.value.isShowManualSensor) {
        // The fixed key "delayOnValue" makes every layout pass replace the previous entry.
        // Triangle position, sort 0 and downward scroll do not depend on the mode.
        manualElements["delayOnValue"] = TrainingModeElement(
            highlightPosition = coordinates.positionInRoot(),
            highlightSize = coordinates.size,
            annotatedDescription = buildAnnotatedString {
                // Modes 4 and 5 share one sentence, modes 9 and 10 share a second, and all other
                // modes get the default. Every branch ends by appending the same green-coloured
                // state name, so the coloured span is always the last one.
                if (settingsUiState.value.detectionModeSelected == 4 || settingsUiState.value.detectionModeSelected == 5) {
                    withStyle(SpanStyle()) {
                        append("Минимальный порог длительности активного состояния бетоносмесителя для перехода в состояние ")
                    }
                    withStyle(SpanStyle(color = greenColor)) {
                        append("«сработка».")
                    }
                } else {
                    // This check runs only when the mode is neither 4 nor 5. For example, mode 10
                    // takes the second sentence and mode 3 takes the default.
                    if (settingsUiState.value.detectionModeSelected == 9 || settingsUiState.value.detectionModeSelected == 10) {
                        withStyle(SpanStyle()) {
                            append("Минимальный порог длительности активного состояния ковша для перехода в состояние ")
                        }
                    } else {
                        withStyle(SpanStyle()) {
                            append("Минимальный порог длительности активного состояния датчика для перехода в состояние ")
                        }
                    }
                    withStyle(SpanStyle(color = greenColor)) {
                        append("«сработка».")
                    }
                }
            },
            descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER,
            sort = 0,
            scrollDirection = TrainingModeScrollDirection.DOWN
        )
    }
}

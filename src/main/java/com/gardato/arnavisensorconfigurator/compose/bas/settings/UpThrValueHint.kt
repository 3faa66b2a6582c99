/*
 * Builds the training-mode hint for the up-threshold field whenever its layout is placed and the
 * manual overlay is on. The description depends on the selected detection mode: modes 4 and 5
 * share one text, 9 and 10 each have their own, and any other mode gets a generic angle-threshold
 * text. Sensor state names are drawn in greenColor. The element is stored under "upThrValue" in
 * the shared map with the field's root position and size.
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

internal class UpThrValueHint(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>,
    private val settingsUiState: State<BasSensorSettingsViewState>,
    private val greenColor: Color
) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        // With the overlay off, the map is left as it is and no description is built.
        if (!sharedUiState.value.isShowManualSensor) return

        // The mode is read when the callback runs, so the text follows the mode current at the
        // latest layout pass. For example, mode 9 gets the idle-position wording and mode 7 gets
        // the generic one.
        val description = when (settingsUiState.value.detectionModeSelected) {
            // For modes 4 and 5, the field is described as the minimum angular speed needed to
            // detect rotation.
            4, 5 -> buildAnnotatedString {
                withStyle(style = SpanStyle()) {
                    append("Минимальная угловая скорость вращения для детекции вращения.")
                }
            }

            // Mode 9 describes an angle measured from the last idle position. Exceeding it returns
            // the sensor to the green "triggered" state.
            9 -> buildAnnotatedString {
                withStyle(style = SpanStyle()) {
                    append("Пороговое значение угла относительно последнего положения бездействия, при превышении которого датчик вновь перейдет в состояние ")
                }
                withStyle(style = SpanStyle(color = greenColor)) {
                    append("«сработка».")
                }
            }

            // Mode 10 describes an angle at which the sensor instantly switches to the green "not
            // triggered" state.
            10 -> buildAnnotatedString {
                withStyle(style = SpanStyle()) {
                    append("Пороговое значение угла, при достижении которого датчик перейдет в состояние")
                }
                withStyle(style = SpanStyle(color = greenColor)) {
                    append("«нет сработки» ")
                }
                withStyle(style = SpanStyle()) {
                    append("мгновенно.")
                }
            }

            else -> buildAnnotatedString {
                withStyle(style = SpanStyle()) {
                    append("При превышении этого значения угла датчик перейдет в состояние ")
                }
                withStyle(style = SpanStyle(color = greenColor)) {
                    append("«сработка».")
                }
            }
        }
        // Writing by key overwrites the previous element. Unlike the delay-on hint, this one also
        // sets scrollDirection to DOWN.
        manualElements["upThrValue"] = TrainingModeElement(
            highlightPosition = it.positionInRoot(),
            highlightSize = it.size,
            annotatedDescription = description,
            descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER,
            sort = 0,
            scrollDirection = TrainingModeScrollDirection.DOWN
        )
    }
}

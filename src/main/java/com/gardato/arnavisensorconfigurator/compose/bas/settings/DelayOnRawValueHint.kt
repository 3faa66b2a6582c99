/*
 * Registers a training-mode highlight for the delay-on field each time its layout is placed. It
 * runs only while the manual overlay is enabled. The field's root position and size are stored
 * with a two-part description under the key "delayOnRawValue" in the shared map.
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
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class DelayOnRawValueHint(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        // When the manual overlay is off, the map is not touched, so an entry written by an
        // earlier pass remains.
        if (!sharedUiState.value.isShowManualSensor) return

        val delayOnInvalidColor = Color.Red
        // Assigning by key replaces any earlier entry, so repeated layout passes keep one current
        // element for this field rather than piling up duplicates.
        manualElements["delayOnRawValue"] = TrainingModeElement(
            highlightPosition = it.positionInRoot(),
            highlightSize = it.size,
            annotatedDescription = buildAnnotatedString {
                // The first sentence, warning that the setting is for experienced users only, is
                // red. The second, saying the value is written automatically during calibration,
                // uses the default style.
                withStyle(style = SpanStyle(color = delayOnInvalidColor)) {
                    append("Этот параметр только для опытных пользователей.\n")
                }
                withStyle(style = SpanStyle()) {
                    append("Значение записывается автоматически при калибровке.")
                }
            },
            descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER,
            sort = 0
        )
    }
}

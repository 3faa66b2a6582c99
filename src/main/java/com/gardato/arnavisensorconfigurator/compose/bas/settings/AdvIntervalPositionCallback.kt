/*
 * Layout callback for the advert interval field. It runs only while the shared state has a
 * detection mode above zero and the manual is shown. When it runs, it records the field's root
 * position and size in the shared element map under a fixed key. With them it stores a two-part
 * description (a plain line, then a red warning about power use) and a pointer at the top centre.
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

/** Registers the advert interval field for the training-mode overlay. */
internal class AdvIntervalPositionCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        if (sharedUiState.value.detectionModeValue > 0 && sharedUiState.value.isShowManualSensor) {
            // Assigning to the same key on every layout pass replaces the earlier entry, so the
            // map holds one entry with the latest coordinates. When the condition is false,
            // nothing is written and any existing entry stays as it was.
            manualElements["advIntervalValue"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                annotatedDescription = buildAnnotatedString {
                    withStyle(style = SpanStyle()) {
                        append("Частота передачи адверта (1-2 секунд).\n")
                    }
                    withStyle(style = SpanStyle(color = Color.Red)) {
                        append("Частая передача увеличивает энергопотребление.")
                    }
                },
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_CENTER,
                sort = 0
            )
        }
    }
}

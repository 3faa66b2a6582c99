/*
 * Layout callback for the advert power field, active only while detection mode is above zero and
 * the manual is shown. It stores the field's root position and size in the shared element map
 * under its own key. The entry also holds a plain first line and a red warning line, a pointer at
 * the top centre and an upward scroll direction.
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
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

/** Registers the advert power field for the training-mode overlay. */
internal class AdvPowerPositionCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        if (sharedUiState.value.detectionModeValue > 0 && sharedUiState.value.isShowManualSensor) {
            // Each layout pass overwrites the earlier entry under this key, so the map holds one
            // element for this field. Its sort of 0 is the same value the advert interval entry
            // uses.
            manualElements["advPowerValue"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                annotatedDescription = buildAnnotatedString {
                    withStyle(style = SpanStyle()) {
                        append("Регулировка мощности сигнала.\n")
                    }
                    withStyle(style = SpanStyle(color = Color.Red)) {
                        append("Максимальная мощность увеличивает энергопотребление.")
                    }
                },
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_CENTER,
                sort = 0,
                scrollDirection = TrainingModeScrollDirection.UP
            )
        }
    }
}

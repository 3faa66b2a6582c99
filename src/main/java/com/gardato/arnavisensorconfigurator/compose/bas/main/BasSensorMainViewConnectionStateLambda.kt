/*
 * Stores a training-mode highlight for the connection-state indicator under the key
 * "connectionState", using the latest position in root and size from the supplied layout
 * coordinates. The text depends on detectionModeValue: mode 0 gets a two-part styled description
 * and every other value gets a plain one. Both variants point from TOP_CENTER with sort 0.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class BasSensorMainViewConnectionStateLambda(
  private val manualElements: MutableMap<String, TrainingModeElement>,
  private val sharedUiState: State<BasSensorSharedState>,
  ) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        if (sharedUiState.value.isShowManualSensor) {
            // Only exactly 0 takes the styled branch. For example, 0 gives the annotated text,
            // while 2 or -1 both fall through to the plain description.
            val newElement = if (sharedUiState.value.detectionModeValue == 0) {
                TrainingModeElement(
                    highlightPosition = it.positionInRoot(), highlightSize = it.size, annotatedDescription = buildAnnotatedString {
                        withStyle(SpanStyle()) { append("Индикатор статуса подключения и ошибок. Расшифровка ошибок - на экране «Сервисное меню».\n") }
                        // The first span ends with a newline, so this red bold sentence starts on
                        // its own line.
                        withStyle(SpanStyle(color = Color.Red, fontWeight = FontWeight.Bold)) { append("В этом режиме измерительная составляющая датчика отключена для максимального снижения энергопотребления") }
                    }, descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_CENTER, sort = 0
                )
            } else {
                TrainingModeElement(
                    highlightPosition = it.positionInRoot(), highlightSize = it.size, description = "Индикатор статуса подключения и ошибок. Расшифровка ошибок - на экране «Сервисное меню».",
                    descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_CENTER, sort = 0
                )
            }
            // Written after the branch, so either variant replaces whatever the key held before.
            // With the manual hidden, nothing is written or cleared.
            manualElements += "connectionState" to newElement
        }
    }
}

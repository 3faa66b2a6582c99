/*
 * Captures where the signal-level indicator sits on screen and stores it as a TrainingModeElement
 * under sensorSigValue in the map shared by this screen's layout callbacks. The entry carries the
 * root-relative offset, the pixel size, a fixed description, a TOP_RIGHT triangle and sort 0.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class SensorSigValueLayoutCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiState: State<BasSensorSharedState>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        // Both parts must hold. With detectionModeValue at 0, the condition fails even if
        // isShowManualSensor is true, and the map keeps whatever it held before.
        if (sharedUiState.value.isShowManualSensor && sharedUiState.value.detectionModeValue > 0) {
            // No scrollDirection is passed, so the TrainingModeElement default
            // applies.
            manualElements["sensorSigValue"] = TrainingModeElement(
                highlightPosition = coordinates.positionInRoot(),
                highlightSize = coordinates.size,
                description = "Динамическии\u0306 индикатор уровня сигнала. При снижении уровня сигнала до -75dB, зелены\u0438\u0306 цвет индикатора сменяется красным.",
                descriptionTrianglePosition = TrainingModeDescriptionTrianglePosition.TOP_RIGHT,
                sort = 0
            )
        }
    }
}

/*
 * Records the rpmMaxRawValue field's root position and size as a TrainingModeElement in a map the
 * caller owns. It checks the shared state on every call, so each layout pass refreshes the stored
 * geometry.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class RpmMaxElementPositionCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiStateDelegate: State<BasSensorSharedState>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        // The element is written only when the manual sensor view is shown. With the flag off, a
        // stale entry may remain.
        if (sharedUiStateDelegate.value.isShowManualSensor) {
            // Reusing one key keeps a single entry per field. The hint says the value is written
            // automatically during calibration, with the pointer at the bottom center.
            manualElements["rpmMaxRawValue"] = TrainingModeElement(
                layoutCoordinates.positionInRoot(),
                layoutCoordinates.size,
                null,
                "Значение записывается автоматически при калибровке.",
                TrainingModeDescriptionTrianglePosition.BOTTOM_CENTER,
                0,
            )
        }
    }
}

/*
 * Picks the calibration button's text from the current detection mode, using the same 4 and 5
 * split as CalibrationButtonClick, so the label names the action that a click will take.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.extension.ResponsiveTextView
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class CalibrationButtonLabel(
    private val sharedUiState: State<BasSensorSharedState>
) {
    /**
     * As a RowScope extension it can only be called inside a Row-style content lambda. Reading
     * sharedUiState.value here makes the text recompose when the mode changes.
     */
    @Composable
    fun RowScope.Content() {
        val detectionModeValue = sharedUiState.value.detectionModeValue
        ResponsiveTextView(
            text = when (detectionModeValue) {
                // Modes 4 and 5 read "reset revolutions", and every other value, including 0,
                // reads "calibration".
                4, 5 -> {
                    "сброс оборотов"
                }

                else -> {
                    "калибровка"
                }
            },
            textStyle = TextStyle(colorResource(R.color.text1),
                14.sp),
        )
    }
}

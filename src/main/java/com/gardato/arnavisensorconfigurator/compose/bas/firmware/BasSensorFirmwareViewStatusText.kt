/*
 * Maps the shared state's current OTA command to a label, adding the loading progress for the
 * program and verify steps and falling back to the upload label for any other command.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.firmware

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

/** Displays text showing the current OTA operation status. */
@Composable
fun UploadLabel(sharedUiState: BasSensorSharedState) {
    Text(
        text = when (sharedUiState.OTACurrentCommand) {
            OTACommand.ERASE -> "очистка"
            // The progress value is inserted through string templating as is, so a progress of 42
            // shows as the label followed by 42.
            OTACommand.PROGRAM -> "загрузка: ${sharedUiState.OTAFirmwareLoadingProgress}"
            OTACommand.PROGRAM_VERIFY -> "проверка: ${sharedUiState.OTAFirmwareLoadingProgress}"
            OTACommand.END -> "завершено"
            else -> "Загрузить"
        },
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
    )
}

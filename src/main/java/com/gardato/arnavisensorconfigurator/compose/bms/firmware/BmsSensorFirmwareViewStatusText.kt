/*
 * Builds the upload button label from the shared state's current OTA command. The erase and end
 * steps get fixed words, and the program and verify steps also show the loading progress. Any
 * other command shows the idle upload label.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

@Composable
internal fun RowScope.UploadButtonContent(
    sharedUiState: BmsSensorSharedState,
) {
    Text(
        text = when (sharedUiState.OTACurrentCommand) {
            OTACommand.ERASE -> "очистка"
            // The progress value is appended through its string form with no unit, so a value of
            // 40 reads "загрузка: 40".
            OTACommand.PROGRAM -> "загрузка: " + sharedUiState.OTAFirmwareLoadingProgress
            OTACommand.PROGRAM_VERIFY ->
                "проверка: " + sharedUiState.OTAFirmwareLoadingProgress

            OTACommand.END -> "завершено"
            else -> "Загрузить"
        },
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
    )
}

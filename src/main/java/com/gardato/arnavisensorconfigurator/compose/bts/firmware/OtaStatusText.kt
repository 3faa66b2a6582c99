/*
 * Shows a status label chosen from the shared state's current OTA command. During programming and
 * verification, the loading progress is appended to the label.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState

internal class OtaStatusText(
    private val sharedUiState: State<BtsSensorSharedState>
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // ERASE and END map to fixed labels. PROGRAM and PROGRAM_VERIFY interpolate
        // OTAFirmwareLoadingProgress, so progress 42 during PROGRAM reads "загрузка: 42". Any
        // other command falls back to the default label.
        val text = when(sharedUiState.value.OTACurrentCommand) {
            OTACommand.ERASE -> "очистка"
            OTACommand.PROGRAM -> "загрузка: ${sharedUiState.value.OTAFirmwareLoadingProgress}"
            OTACommand.PROGRAM_VERIFY -> "проверка: ${sharedUiState.value.OTAFirmwareLoadingProgress}"
            OTACommand.END -> "завершено"
            else -> "Загрузить"
        }

        Text(
            text = text,
            color = colorResource(R.color.text1),
            fontSize = 15.sp,
        )
    }
}

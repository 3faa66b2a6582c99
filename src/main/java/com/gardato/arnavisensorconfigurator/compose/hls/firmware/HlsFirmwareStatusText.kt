/*
 * Shows the firmware button label, chosen from the current OTA command. During programming and
 * verification the label also carries the loading progress.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.firmware

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState

@Composable
internal fun RowScope.HlsFirmwareStatusText(sharedUiState: State<HlsSensorSharedState>) {
    Text(
        text = when (sharedUiState.value.OTACurrentCommand) {
            OTACommand.PROGRAM -> "загрузка: ${sharedUiState.value.OTAFirmwareLoadingProgress}"
            OTACommand.PROGRAM_VERIFY -> "проверка: ${sharedUiState.value.OTAFirmwareLoadingProgress}"
            OTACommand.END -> "завершено"
            OTACommand.ERASE -> "очистка"
            else -> "Загрузить"
        },
        color = colorResource(R.color.text1),
        fontSize = 15.sp
    )
}
